// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: only the modifier-key helper (a settable flag).
package net.minecraft.client.gui.screens;

public abstract class Screen {
    // Whether Ctrl is held (set by tests or the host).
    public static boolean controlDown;

    public static boolean hasControlDown() { return controlDown; }
}
