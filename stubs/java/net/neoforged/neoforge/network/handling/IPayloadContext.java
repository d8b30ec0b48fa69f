// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: where a payload arrived.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // Server side: the sender's ServerPlayer; client side: the LocalPlayer.
    Player player();

    // Runs the task on the receiving side's main thread (here: at once).
    CompletableFuture<Void> enqueueWork(Runnable task);
}
