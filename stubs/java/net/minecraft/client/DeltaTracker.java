// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the partial tick between game ticks.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    // The game's timer: its partial tick can be set (0 right after a tick).
    class Timer implements DeltaTracker {
        public float partialTick;

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
    }
}
