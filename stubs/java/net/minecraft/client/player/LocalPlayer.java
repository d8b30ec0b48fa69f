// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.damagesource.DamageSource;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, UUID uuid) {
        super(level, uuid);
    }

    // The client runs its own player's physics.
    @Override
    public boolean isControlledByLocalInstance() { return true; }

    // The client's own sneak state: the sneak key, or setShiftKeyDown (not taken from the server).
    private boolean shiftKeyDown;

    @Override
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }

    @Override
    public boolean isShiftKeyDown() {
        Minecraft mc = Minecraft.getInstance();
        return shiftKeyDown || (mc.player == this && mc.options.keyShift.isDown());
    }

    // Only the server deals damage.
    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }
}
