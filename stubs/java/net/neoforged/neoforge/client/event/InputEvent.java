// Stand-in for NeoForge's net.neoforged.neoforge.client.event.InputEvent: client input events.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    // The attack, use or pick key was pressed; canceling stops the game's own handling.
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean swingHand = true;

        /**
         * This stub drops the button argument, while NeoForge's event keeps it and also offers
         * getKeyMapping and isPickBlock.
         */
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public InteractionHand getHand() { return hand; }

        public boolean isAttack() { return keyMapping == Minecraft.getInstance().options.keyAttack; }

        public boolean isUseItem() { return keyMapping == Minecraft.getInstance().options.keyUse; }

        public void setSwingHand(boolean value) { swingHand = value; }

        public boolean shouldSwingHand() { return swingHand; }
    }
}
