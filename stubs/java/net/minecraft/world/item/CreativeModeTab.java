// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a creative inventory tab.
package net.minecraft.world.item;

// No tab is made here: the mods add their items to Simulated's tab list instead.
public class CreativeModeTab {
}
