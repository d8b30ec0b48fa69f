// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: the cause of damage (by name).
package net.minecraft.world.damagesource;

public record DamageSource(String msgId) {
    public static final DamageSource FALL = new DamageSource("fall");
    public static final DamageSource GENERIC = new DamageSource("generic");
}
