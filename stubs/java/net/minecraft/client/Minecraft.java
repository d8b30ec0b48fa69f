// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client with its player, level, options and renderers.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * This stub always returns false; the game's client returns true while a single-player world
     * is paused.
     */
    public boolean isPaused() { return false; }
    public DeltaTracker.Timer getTimer() { return timer; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public RenderBuffers renderBuffers() { return renderBuffers; }

    // Host: a fresh client state for a new world (keys up, first person, no Ctrl).
    public void reset(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        for (KeyMapping k : options.keys()) k.setDown(false);
        options.setCameraType(CameraType.FIRST_PERSON);
        net.minecraft.client.gui.screens.Screen.controlDown = false;
        timer.partialTick = 0.0F;
    }
}
