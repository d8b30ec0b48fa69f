// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads between the two sides
// of the one-JVM game. Each payload is written with its registered codec into a RegistryFriendlyByteBuf (netty),
// read back, and the copy goes to the other side's handler.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    // Key of the server's log in RECEIVED.
    public static final UUID SERVER = new UUID(0L, 0L);
    // Every delivered (decoded) payload, by the receiving player's UUID (server-bound ones under SERVER).
    public static final Map<UUID, List<CustomPacketPayload>> RECEIVED = new ConcurrentHashMap<>();

    private PacketDistributor() {}

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    // From the local client to the server: the sender is the ServerPlayer with the local player's UUID.
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        if (local == null) throw new IllegalStateException("no client player to send from");
        ServerPlayer sender = server().getPlayerList().getPlayer(local.getUUID());
        if (sender == null) throw new IllegalStateException("the server has no player " + local.getUUID());
        deliver(true, SERVER, sender, payload);
        for (CustomPacketPayload p : payloads) deliver(true, SERVER, sender, p);
    }

    // To one player: only the local player's twin has a client to run the handler on; others just log it.
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        Player receiver = local != null && local.getUUID().equals(player.getUUID()) ? local : null;
        deliver(false, player.getUUID(), receiver, payload);
        for (CustomPacketPayload p : payloads) deliver(false, player.getUUID(), receiver, p);
    }

    // The host mirrors every server entity to the client, so every other player in its level tracks it.
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) throw new IllegalStateException("Cannot send clientbound payloads on the client");
        for (ServerPlayer sp : List.copyOf(level.players())) {
            if (sp != entity) sendToPlayer(sp, payload, payloads);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer sp : List.copyOf(server().getPlayerList().getPlayers())) sendToPlayer(sp, payload, payloads);
    }

    private static MinecraftServer server() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) throw new IllegalStateException("no server is running");
        return server;
    }

    // Encodes, decodes, logs, and runs the handler when there is a receiving player.
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(boolean toServer, UUID logKey, Player receiver, CustomPacketPayload payload) {
        PayloadRegistrar.Payload<T> reg = (PayloadRegistrar.Payload<T>) PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (reg.toServer() != toServer)
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the " + (toServer ? "server" : "client"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        reg.codec().encode(buf, (T) payload);
        T copy = reg.codec().decode(buf);
        if (buf.readableBytes() != 0)
            throw new IllegalStateException(buf.readableBytes() + " bytes left unread decoding " + payload.type().id());
        RECEIVED.computeIfAbsent(logKey, k -> new ArrayList<>()).add(copy);
        if (receiver != null) reg.handler().handle(copy, new Context(receiver));
    }
}
