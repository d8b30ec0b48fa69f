// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client side of a world.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    // The client sees the blocks of the server level it mirrors.
    public ClientLevel(Level server) {
        super(true, server.blocks());
    }

    public Iterable<Entity> entitiesForRendering() {
        return new ArrayList<>(getEntities());
    }

    @Override
    public List<AbstractClientPlayer> players() {
        // Copied per call; the game's list is live.
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }
}
