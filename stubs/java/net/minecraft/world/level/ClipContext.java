// Stand-in for Minecraft's net.minecraft.world.level.ClipContext: a ray query (Sable's mixin flag taken, never read).
package net.minecraft.world.level;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext implements ClipContextExtension {
    private final Vec3 from;
    private final Vec3 to;

    // Every block here is a full solid cube and there are no fluids, so the shape kind and fluid mode change nothing.
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext ctx) {
        this.from = from;
        this.to = to;
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    // Sable: whether the ray is kept out of sub-level projection.
    @Override
    public void sable$setDoNotProject(boolean v) {}

    public enum Block {
        COLLIDER
    }

    public enum Fluid {
        NONE
    }
}
