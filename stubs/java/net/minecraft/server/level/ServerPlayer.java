// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server.
package net.minecraft.server.level;

import java.util.UUID;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(level, uuid);
    }

    // The fall check the server runs when the client reports a move (dy and whether it landed).
    public void doCheckFallDamage(double dy, boolean onGround) {
        setOnGround(onGround);
        checkFallDamage(dy, onGround);
    }
}
