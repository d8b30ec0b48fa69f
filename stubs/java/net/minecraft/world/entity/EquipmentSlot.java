// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot (hand slots only).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND
}
