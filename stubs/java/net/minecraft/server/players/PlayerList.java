// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private int simulationDistance = 12;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Lists overworld players only; the game's list holds the server's players in every dimension.
     */
    public List<ServerPlayer> getPlayers() { return server.overworld().players(); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : getPlayers()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public int getSimulationDistance() { return simulationDistance; }
    public void setSimulationDistance(int d) { simulationDistance = d; }
}
