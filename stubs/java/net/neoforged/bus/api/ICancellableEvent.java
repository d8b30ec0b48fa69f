// Stand-in for NeoForge's net.neoforged.bus.api.ICancellableEvent: an event a listener can cancel.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    // Later listeners are skipped once the event is canceled.
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
