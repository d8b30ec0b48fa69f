// Stand-in for Simulated's LaunchedPlungerEntity: a plunger dart that flies, plunges into a block and is linked by a cable to a second dart.
package dev.simulated_team.simulated.content.entities.launched_plunger;

import java.util.Optional;
import java.util.UUID;

import dev.simulated_team.simulated.index.SimItems;
import dev.simulated_team.simulated.index.SimSoundEvents;
import dev.simulated_team.simulated.mixin_interface.PlayerLaunchedPlungerExtension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class LaunchedPlungerEntity extends ThrowableProjectile {
    public static final EntityDataAccessor<Optional<UUID>> OTHER_PLUNGER = SynchedEntityData.defineId(LaunchedPlungerEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    public static final EntityDataAccessor<Direction> PLUNGED_DIRECTION = SynchedEntityData.defineId(LaunchedPlungerEntity.class, EntityDataSerializers.DIRECTION);
    public static final EntityDataAccessor<BlockPos> PLUNGED_BLOCK_POS = SynchedEntityData.defineId(LaunchedPlungerEntity.class, EntityDataSerializers.BLOCK_POS);
    public static final EntityDataAccessor<Boolean> IS_PLUNGED = SynchedEntityData.defineId(LaunchedPlungerEntity.class, EntityDataSerializers.BOOLEAN);
    public static final EntityDataAccessor<Boolean> IS_FIRST = SynchedEntityData.defineId(LaunchedPlungerEntity.class, EntityDataSerializers.BOOLEAN);

    // How far the cable end sits out of the plunged face.
    public static final double ATTACHMENT_OFFSET = 0.6;

    // Physics ticks applied: stands in for Sable's joint between the two darts' ships.
    public int physicsTicks;

    public LaunchedPlungerEntity(EntityType<? extends LaunchedPlungerEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OTHER_PLUNGER, Optional.empty());
        builder.define(PLUNGED_DIRECTION, Direction.UP);
        builder.define(PLUNGED_BLOCK_POS, new BlockPos(0, 0, 0));
        builder.define(IS_PLUNGED, false);
        builder.define(IS_FIRST, false);
    }

    public <T> T getData(EntityDataAccessor<T> key) {
        return this.entityData.get(key);
    }

    public <T> void setData(EntityDataAccessor<T> key, T value) {
        this.entityData.set(key, value);
    }

    public boolean isPlunged() {
        return this.getData(IS_PLUNGED);
    }

    // The linked dart: by UUID in a server level, by a search of the level's entities on the client.
    public LaunchedPlungerEntity getOther() {
        Optional<UUID> id = this.getData(OTHER_PLUNGER);
        if (id.isEmpty()) return null;
        Entity found = null;
        if (this.level() instanceof ServerLevel serverLevel) {
            found = serverLevel.getEntity(id.get());
        } else {
            for (Entity e : this.level().getEntities()) {
                if (id.get().equals(e.getUUID())) {
                    found = e;
                    break;
                }
            }
        }
        return found instanceof LaunchedPlungerEntity other && !other.isRemoved() ? other : null;
    }

    // Where the cable attaches: out of the plunged face, or the dart itself while flying.
    public Vec3 getAttachmentPos() {
        Vec3 pos = this.position();
        if (!this.isPlunged()) return pos;
        Direction face = this.getData(PLUNGED_DIRECTION);
        return pos.add(face.getStepX() * ATTACHMENT_OFFSET, face.getStepY() * ATTACHMENT_OFFSET, face.getStepZ() * ATTACHMENT_OFFSET);
    }

    @Override
    public void tick() {
        final Level level = this.level();
        final Entity owner = this.getOwner();
        if (!level.isClientSide) {
            if (owner == null) {
                this.discard();
            } else if (this.getData(OTHER_PLUNGER).isPresent()) {
                // the cable is cut when its other end is gone
                if (this.getOther() == null) this.discard();
            } else if (!(owner instanceof final Player player && player.isHolding(SimItems.PLUNGER_LAUNCHER.get()))) {
                // a lone dart waits for the second shot only while its launcher is held
                this.discard();
            }
            if (this.isRemoved()) return;
        } else if (owner instanceof final Player player && player.isHolding(SimItems.PLUNGER_LAUNCHER.get())) {
            PlayerLaunchedPlungerExtension ext = (PlayerLaunchedPlungerExtension) player;
            if (this.getData(OTHER_PLUNGER).isEmpty()) ext.simulated$setLaunchedPlunger(this);
            else if (ext.simulated$getLaunchedPlunger() == this) ext.simulated$setLaunchedPlunger(null);
        }

        if (this.isPlunged()) {
            final BlockPos plungedPos = this.getData(PLUNGED_BLOCK_POS);
            if (level.isLoaded(plungedPos) && !level.isSolid(plungedPos)) {
                // the block is gone: unplug and fall
                this.setData(IS_PLUNGED, false);
                this.noPhysics = false;
            } else {
                this.setDeltaMovement(Vec3.ZERO);
                final LaunchedPlungerEntity other = this.getOther();
                if (!level.isClientSide && other != null && other.isPlunged()) this.physicsTick();
            }
        }
        if (!this.isPlunged()) super.tick();
    }

    // Sable joins the ships of the two plunged darts here; the stand-in counts the ticks applied.
    public void physicsTick() {
        this.physicsTicks++;
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        this.setData(IS_PLUNGED, true);
        this.setData(PLUNGED_DIRECTION, hit.getDirection());
        this.setData(PLUNGED_BLOCK_POS, hit.getBlockPos());
        this.setPos(hit.getLocation());
        this.setDeltaMovement(Vec3.ZERO);
        this.noPhysics = true;
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SimSoundEvents.PLUNGER_PLACE.get(), SoundSource.PLAYERS, 1f, 1f);
    }
}
