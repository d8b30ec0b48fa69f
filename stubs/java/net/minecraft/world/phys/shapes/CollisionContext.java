// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: who a collision query is for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    // The entity the query is for, or null.
    Entity entity();

    static CollisionContext empty() {
        return () -> null;
    }

    static CollisionContext of(Entity entity) {
        return () -> entity;
    }
}
