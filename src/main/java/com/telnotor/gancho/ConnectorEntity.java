package com.telnotor.gancho;

import dev.ryanhcode.sable.Sable;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Connector that sits at a point along the cable between two plunger darts and can carry a rider. It drops its item and disappears once either dart is gone or no longer plunged. */
public class ConnectorEntity extends Entity {

    // Position along the cable is driven by #T (0 = at anchorA, 1 = at anchorB).
    private static final EntityDataAccessor<Integer> ANCHOR_A_ID =
            SynchedEntityData.defineId(ConnectorEntity.class, EntityDataSerializers.INT);

    /**
     * Both anchor ids are network entity ids, which are only valid for the current session. -1
     * means unset. The UUID fields below are what gets saved.
     */
    private static final EntityDataAccessor<Integer> ANCHOR_B_ID =
            SynchedEntityData.defineId(ConnectorEntity.class, EntityDataSerializers.INT);

    /**
     * Defaults to 0.5, the midpoint. Only setT clamps to [0, 1]; setup and loading store the value
     * as given.
     */
    private static final EntityDataAccessor<Float> PARAM_T =
            SynchedEntityData.defineId(ConnectorEntity.class, EntityDataSerializers.FLOAT);

    // Synced so all clients see who is riding the connector.
    private static final EntityDataAccessor<Optional<UUID>> RIDER =
            SynchedEntityData.defineId(ConnectorEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    private static final EntityDataAccessor<Float> RIDER_YAW =
            SynchedEntityData.defineId(ConnectorEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> PLACE_YAW =
            SynchedEntityData.defineId(ConnectorEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Anchor UUIDs are server-only and not synced. resolve falls back to them when the synced id
     * no longer points to a dart, for example after a reload.
     */
    private UUID anchorAUuid;

    private UUID anchorBUuid;

    /** Ticks left before a rider that is not refreshed via setRider is cleared. */
    private int riderTimeout = 0;

    /**
     * -1 means no slot. The value is saved and loaded as is.
     */
    private int originSlot = -1;

    public ConnectorEntity(EntityType<?> type, Level level) {
        super(type, level);
        // No physics and no gravity, so the only movement is tick placing the entity on the cable.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ANCHOR_A_ID, -1);
        builder.define(ANCHOR_B_ID, -1);
        builder.define(PARAM_T, 0.5f);
        builder.define(RIDER, Optional.empty());
        builder.define(RIDER_YAW, 0.0f);
        builder.define(PLACE_YAW, 0.0f);
    }

    public float getPlaceYaw() { return this.entityData.get(PLACE_YAW); }

    public void setPlaceYaw(float yaw) { this.entityData.set(PLACE_YAW, yaw); }

    public UUID getRiderUuid() { return this.entityData.get(RIDER).orElse(null); }

    public float getRiderYaw() { return this.entityData.get(RIDER_YAW); }

    /** Server: mount a rider (null to clear), with the yaw it should face. */
    public void setRider(UUID rider, float yaw) {
        this.entityData.set(RIDER, Optional.ofNullable(rider));
        this.entityData.set(RIDER_YAW, yaw);
        // Resets the timeout even when clearing. The rider must be refreshed at least every 10
        // ticks, or tick clears it on the 11th.
        this.riderTimeout = 10;
    }

    /** Server: link two darts and move the entity to its point on the cable. */
    public void setup(LaunchedPlungerEntity a, LaunchedPlungerEntity b, float t) {
        this.anchorAUuid = a.getUUID();
        this.anchorBUuid = b.getUUID();
        this.entityData.set(ANCHOR_A_ID, a.getId());
        this.entityData.set(ANCHOR_B_ID, b.getId());
        // The ids are written before cableWorldPos, because resolve reads them.
        this.entityData.set(PARAM_T, t);
        Vec3 p = cableWorldPos();
        this.setPos(p.x, p.y, p.z);
    }

    public int getOriginSlot() { return this.originSlot; }

    public void setOriginSlot(int slot) { this.originSlot = slot; }

    public float getT() { return this.entityData.get(PARAM_T); }

    /**
     * Clamped to [0, 1]: setT(1.3) stores 1.0 and setT(-0.2) stores 0.0.
     */
    public void setT(float t) { this.entityData.set(PARAM_T, Math.max(0f, Math.min(1f, t))); }

    public LaunchedPlungerEntity getAnchorA() { return resolve(ANCHOR_A_ID, this.anchorAUuid); }

    public LaunchedPlungerEntity getAnchorB() { return resolve(ANCHOR_B_ID, this.anchorBUuid); }

    // Looks the dart up by synced id; on the server falls back to the saved UUID and re-syncs the id.
    private LaunchedPlungerEntity resolve(EntityDataAccessor<Integer> idAccessor, UUID uuid) {

        int id = this.entityData.get(idAccessor);
        // A stale id pointing to some other entity fails the instanceof check and falls through to
        // the UUID lookup.
        if (id != -1 && this.level().getEntity(id) instanceof LaunchedPlungerEntity p) return p;
        if (!this.level().isClientSide && uuid != null && this.level() instanceof ServerLevel sl
                && sl.getEntity(uuid) instanceof LaunchedPlungerEntity p) {
            // Writing the fresh id back syncs it, so clients can resolve the dart by id on their
            // own.
            this.entityData.set(idAccessor, p.getId());
            return p;
        }
        return null;
    }

    /**
     * World position at #T along the straight line between the two dart attachments.
     */
    public Vec3 cableWorldPos() {
        LaunchedPlungerEntity a = getAnchorA();
        LaunchedPlungerEntity b = getAnchorB();
        // While either dart is unresolved, for example on a client that has not received it yet,
        // the entity keeps its current position.
        if (a == null || b == null) return this.position();
        // pa/pb: the dart attachments projected out of any Sable sub-level they sit in.
        Vec3 pa = Sable.HELPER.projectOutOfSubLevel(this.level(), a.getAttachmentPos());
        Vec3 pb = Sable.HELPER.projectOutOfSubLevel(this.level(), b.getAttachmentPos());
        // Linear interpolation: with pa = (0,0,0), pb = (10,4,0) and t = 0.25, the result is
        // (2.5,1,0).
        return pa.add(pb.subtract(pa).scale(getT()));
    }

    @Override
    public void tick() {
        LaunchedPlungerEntity a = getAnchorA();
        LaunchedPlungerEntity b = getAnchorB();

        // A dart is gone or no longer plunged: drop the connector item.
        if (!this.level().isClientSide && (a == null || b == null || !a.isPlunged() || !b.isPlunged())) {
            // Server only. A dart that cannot be resolved counts as gone, so this also drops the
            // item when a dart is not loaded.
            this.spawnAtLocation(new ItemStack(AddonGancho.CONECTOR.get()));
            this.discard();
            return;
        }

        // The rider timeout only runs on the server; clients just mirror the synced RIDER.
        if (!this.level().isClientSide && this.entityData.get(RIDER).isPresent()) {
            if (this.riderTimeout > 0) this.riderTimeout--;
            else this.entityData.set(RIDER, Optional.empty());
        }

        // Follow the cable every tick.
        if (a == null || b == null) return;
        // Recomputed every tick, so the connector follows darts that move, including ones on
        // moving sub-levels.
        Vec3 p = cableWorldPos();
        this.setPos(p.x, p.y, p.z);
    }

    /**
     * Pickable so the player's crosshair can target the entity.
     */
    @Override public boolean isPickable() { return true; }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("AnchorA")) this.anchorAUuid = tag.getUUID("AnchorA");
        if (tag.hasUUID("AnchorB")) this.anchorBUuid = tag.getUUID("AnchorB");
        // getFloat returns 0 for a missing key, so an old tag without ParamT places the connector
        // at anchor A.
        this.entityData.set(PARAM_T, tag.getFloat("ParamT"));
        this.entityData.set(PLACE_YAW, tag.getFloat("PlaceYaw"));
        this.originSlot = tag.contains("OriginSlot") ? tag.getInt("OriginSlot") : -1;
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        // Entity ids are not saved, because they change between loads; only the UUIDs persist.
        if (anchorAUuid != null) tag.putUUID("AnchorA", anchorAUuid);
        if (anchorBUuid != null) tag.putUUID("AnchorB", anchorBUuid);
        tag.putFloat("ParamT", getT());
        tag.putFloat("PlaceYaw", getPlaceYaw());
        tag.putInt("OriginSlot", originSlot);
    }
}
