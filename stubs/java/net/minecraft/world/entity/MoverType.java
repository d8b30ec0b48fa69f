// Stand-in for Minecraft's net.minecraft.world.entity.MoverType: why an entity moves.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
