// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: an entity with an owner that is shot.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        ownerUUID = owner == null ? null : owner.getUUID();
        cachedOwner = owner;
    }

    // The owner, looked up again by UUID when the cached one is gone.
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        cachedOwner = ownerUUID == null ? null : level().getEntity(ownerUUID);
        return cachedOwner;
    }

    // Sets the motion along the direction, at the speed, with gaussian spread.
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        java.util.Random r = level().random;
        // The spread is drawn from a gaussian here, where Minecraft uses a triangular distribution
        // with the same width factor.
        Vec3 v = new Vec3(x, y, z).normalize()
                .add(r.nextGaussian() * 0.0172275 * inaccuracy, r.nextGaussian() * 0.0172275 * inaccuracy, r.nextGaussian() * 0.0172275 * inaccuracy)
                .scale(velocity);
        setDeltaMovement(v);
        setYRot((float) (Mth.atan2(v.x, v.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(v.y, v.horizontalDistance()) * Mth.RAD_TO_DEG));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    // Shoots along the shooter's view; the shooter's own motion is added (not vertical when on ground).
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        float y = -Mth.sin((xRot + zRot) * Mth.DEG_TO_RAD);
        float z = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0.0 : m.y, m.z));
    }

    protected void onHit(HitResult result) {
        // Entity hits do nothing here, where Minecraft's projectile passes them to onHitEntity.
        if (result instanceof BlockHitResult bhr && result.getType() == HitResult.Type.BLOCK) onHitBlock(bhr);
    }

    protected void onHitBlock(BlockHitResult result) {}

    // Turns the projectile to face its motion.
    protected void updateRotation() {
        Vec3 v = getDeltaMovement();
        if (v.lengthSqr() == 0) return;
        // The rotation snaps straight to the motion here, where Minecraft eases it from the
        // previous rotation.
        setXRot((float) (Mth.atan2(v.y, v.horizontalDistance()) * Mth.RAD_TO_DEG));
        setYRot((float) (Mth.atan2(v.x, v.z) * Mth.RAD_TO_DEG));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
    }
}
