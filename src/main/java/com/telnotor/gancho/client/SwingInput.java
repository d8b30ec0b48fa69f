package com.telnotor.gancho.client;

import com.telnotor.gancho.AddonGancho;
import com.telnotor.gancho.AddonGanchoNet;

import dev.simulated_team.simulated.content.items.plunger_launcher.PlungerLauncherItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Client input for the off-hand grapple swing.
 *
 * While the grapple swing is in the off hand and the main hand holds no other
 * plunger launcher, the attack click is taken over: the normal attack is
 * cancelled and instead the off hand swings and the server is asked to fire it,
 * at most once per {@link #OFF_FIRE_COOLDOWN} ticks.
 */
@EventBusSubscriber(modid = "addon_gancho", value = Dist.CLIENT)
public final class SwingInput {
    /** Minimum ticks between two off-hand fires. */
    private static final int OFF_FIRE_COOLDOWN = 5;
    /**
     * Starts far in the past so the first click always fires: at tick 0 the gap is 100.
     */
    private static int lastOffFireTick = -100;

    private SwingInput() {}

    @SubscribeEvent
    public static void onAttack(InputEvent.InteractionKeyMappingTriggered event) {
        // Use clicks pass through unchanged.
        if (!event.isAttack()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        if (mc.player.getItemInHand(InteractionHand.OFF_HAND).getItem() != AddonGancho.GRAPPLE_SWING.get()) {
            return;
        }
        // A different plunger launcher in the main hand keeps the click for itself.
        Item mainItem = mc.player.getItemInHand(InteractionHand.MAIN_HAND).getItem();
        // The grapple swing itself in the main hand does not block the off-hand fire.
        if (mainItem instanceof PlungerLauncherItem && mainItem != AddonGancho.GRAPPLE_SWING.get()) {
            return;
        }
        // Cancelled before the cooldown check, so clicks during the cooldown still do no normal
        // attack.
        event.setCanceled(true);
        // The off hand is swung below instead of the default hand.
        event.setSwingHand(false);

        int now = mc.player.tickCount;
        // If tickCount restarts below the last fire tick, the gap is negative and the fire goes
        // through at once.
        long elapsed = now - lastOffFireTick;
        // Example: a fire at tick 10 skips clicks at ticks 11 to 14 and fires again at 15.
        if (elapsed >= 0L && elapsed < OFF_FIRE_COOLDOWN) {
            return;
        }
        // Recorded before the request is sent.
        lastOffFireTick = now;
        mc.player.swing(InteractionHand.OFF_HAND);
        AddonGanchoNet.sendFireOffHand();
    }
}
