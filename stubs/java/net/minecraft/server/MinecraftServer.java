// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server holding one level.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private ServerLevel overworld;

    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return overworld; }
    public void setOverworld(ServerLevel level) { overworld = level; }

    // One server tick: every entity of the level.
    public void tickServer() {
        overworld.tickEntities();
    }
}
