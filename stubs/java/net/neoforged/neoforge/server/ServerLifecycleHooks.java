// Stand-in for NeoForge's net.neoforged.neoforge.server.ServerLifecycleHooks: the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    // Called by the host (standin.Game) when it starts or replaces the server.
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
