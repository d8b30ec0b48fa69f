// Stand-in for NeoForge's net.neoforged.bus.api.IEventBus: registers listeners and posts events to them.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    // The event type is read from the listener (lambda or method reference).
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    // A Class: its static @SubscribeEvent methods; any other object: its instance ones.
    void register(Object target);

    <T extends Event> T post(T event);
}
