// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent: posted on the game bus each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    // After the client's tick.
    public static class Post extends ClientTickEvent {
    }
}
