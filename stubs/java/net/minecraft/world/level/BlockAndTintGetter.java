// Stand-in for Minecraft's BlockAndTintGetter: the level view handed to the rope renderer (no member is read).
package net.minecraft.world.level;

public interface BlockAndTintGetter {
}
