// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrowableProjectile: flies by its motion, with gravity and drag.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    // Clips the step against blocks: a hit goes to onHitBlock, otherwise the projectile moves;
    // then drag 0.99 and gravity.
    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();
        BlockHitResult hit = level().clip(new ClipContext(position(), position().add(v), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
        } else {
            setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
            updateRotation();
        }
        if (isRemoved()) return;
        setDeltaMovement(getDeltaMovement().scale(0.99));
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0, -getDefaultGravity(), 0));
    }

    protected double getDefaultGravity() {
        return 0.03;
    }
}
