// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, motion, collision, synced data and saving.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SHIFT_KEY_DOWN = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public boolean noPhysics;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public float fallDistance;
    public int tickCount;
    private boolean onGround;
    private boolean removed;
    private CompoundTag persistentData;
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Only the no-gravity and shift-key values are defined here, with shift-key as its own
        // boolean; the game's Entity defines more values and keeps shift-key as a bit of a shared
        // flags byte.
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_NO_GRAVITY, false);
        builder.define(DATA_SHIFT_KEY_DOWN, false);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}

    /**
     * Empty here; the game's Entity.tick runs baseTick, which handles fire, fluids, portals and
     * more.
     */
    public void tick() {}

    public Level level() { return level; }
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }

    // NeoForge: the data mods keep on an entity (saved with it, never synced).
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }

    public void discard() {
        if (removed) return;
        removed = true;
        level.removeEntity(this);
    }

    public boolean isPickable() { return false; }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- position and rotation

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = getBbWidth() / 2.0F;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public final AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return type.getEyeHeight(); }
    public final Vec3 getEyePosition() { return new Vec3(getX(), getY() + getEyeHeight(), getZ()); }

    public Vec3 getEyePosition(float pt) {
        return new Vec3(Mth.lerp(pt, xo, getX()), Mth.lerp(pt, yo, getY()) + getEyeHeight(), Mth.lerp(pt, zo, getZ()));
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float v) { yRot = v; }
    public void setXRot(float v) { xRot = v; }

    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * Mth.DEG_TO_RAD, y = -yRot * Mth.DEG_TO_RAD;
        float cy = Mth.cos(y), sy = Mth.sin(y), cx = Mth.cos(x), sx = Mth.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }

    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }
    public double distanceToSqr(Vec3 p) { return position.distanceToSqr(p); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }

    // ---- motion

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean v) { onGround = v; }

    public boolean isNoGravity() { return entityData.get(DATA_NO_GRAVITY); }
    public void setNoGravity(boolean v) { entityData.set(DATA_NO_GRAVITY, v); }

    public boolean isShiftKeyDown() { return entityData.get(DATA_SHIFT_KEY_DOWN); }
    public void setShiftKeyDown(boolean v) { entityData.set(DATA_SHIFT_KEY_DOWN, v); }

    public void resetFallDistance() { fallDistance = 0.0F; }

    // Whether this side runs the entity's physics (the server, except for players).
    public boolean isControlledByLocalInstance() { return !level.isClientSide; }

    // Moves by the given amount, stopped per axis (Y, X, Z) by solid blocks.
    public void move(MoverType type, Vec3 d) {
        if (noPhysics) {
            setPos(getX() + d.x, getY() + d.y, getZ() + d.z);
            return;
        }
        // Collides only with whole solid blocks, always in Y, X, Z order and with no step-up; the
        // game collides with block shapes and the world border, puts the larger of X and Z last,
        // and can step up.
        AABB box = bb;
        double dy = collideAxis(box, 1, d.y);
        box = box.move(0, dy, 0);
        double dx = collideAxis(box, 0, d.x);
        box = box.move(dx, 0, 0);
        double dz = collideAxis(box, 2, d.z);
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        boolean hitX = dx != d.x, hitZ = dz != d.z;
        horizontalCollision = hitX || hitZ;
        verticalCollision = dy != d.y;
        onGround = verticalCollision && d.y < 0;
        checkFallDamage(dy, onGround);
        if (horizontalCollision || verticalCollision) {
            Vec3 v = deltaMovement;
            setDeltaMovement(hitX ? 0 : v.x, verticalCollision ? 0 : v.y, hitZ ? 0 : v.z);
        }
    }

    // How far the box may go along one axis (0 x, 1 y, 2 z) before it meets a solid block.
    private double collideAxis(AABB box, int axis, double d) {
        if (d == 0) return 0;
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double[] lo = min.clone(), hi = max.clone();
        if (d > 0) hi[axis] += d; else lo[axis] += d;
        for (int x = Mth.floor(lo[0]); x < Mth.ceil(hi[0]); x++) {
            for (int y = Mth.floor(lo[1]); y < Mth.ceil(hi[1]); y++) {
                for (int z = Mth.floor(lo[2]); z < Mth.ceil(hi[2]); z++) {
                    if (!level.isSolid(new BlockPos(x, y, z))) continue;
                    int b = axis == 0 ? x : axis == 1 ? y : z;
                    if (d > 0 && b >= max[axis] - 1.0E-7) d = Math.min(d, b - max[axis]);
                    else if (d < 0 && b + 1 <= min[axis] + 1.0E-7) d = Math.max(d, b + 1 - min[axis]);
                }
            }
        }
        return d;
    }

    // Adds up the fall; on landing the fall is spent (living entities take damage) and reset.
    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F);
            resetFallDistance();
        } else if (dy < 0) {
            fallDistance -= (float) dy;
        }
    }

    public boolean causeFallDamage(float distance, float multiplier) { return false; }

    // ---- items

    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        // No pickup delay is set on the drop here, unlike the game, which gives the dropped item
        // its default pickup delay.
        ItemEntity e = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(e);
        return e;
    }

    // ---- saving

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Pos and Motion are saved as compounds of x, y and z, and rotation as Yaw and Pitch
        // floats; the game writes Pos and Motion as lists of doubles and Rotation as a list of two
        // floats, so the saved tags do not match.
        tag.put("Pos", vec(position));
        tag.put("Motion", vec(deltaMovement));
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("NoGravity", isNoGravity());
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    // Saves with the type id, as EntityType.create(CompoundTag, Level) reads it.
    public boolean save(CompoundTag tag) {
        if (removed) return false;
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        // Only the compound form written by saveWithoutId is read; a list-form Pos from the game
        // reads as an empty compound here, so every coordinate becomes 0.
        CompoundTag p = tag.getCompound("Pos");
        setPos(p.getDouble("x"), p.getDouble("y"), p.getDouble("z"));
        CompoundTag m = tag.getCompound("Motion");
        setDeltaMovement(m.getDouble("x"), m.getDouble("y"), m.getDouble("z"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        setNoGravity(tag.getBoolean("NoGravity"));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    private static CompoundTag vec(Vec3 v) {
        CompoundTag t = new CompoundTag();
        t.putDouble("x", v.x);
        t.putDouble("y", v.y);
        t.putDouble("z", v.z);
        return t;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", " + (level != null && level.isClientSide ? "client" : "server") + ", pos=" + position + "]";
    }
}
