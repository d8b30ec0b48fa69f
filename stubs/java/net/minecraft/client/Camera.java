// Stand-in for Minecraft's net.minecraft.client.Camera: follows the local player's eye and view.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    // The entity looked through: the local player.
    public Entity getEntity() {
        return Minecraft.getInstance().player;
    }

    // The eye position at the game's partial tick.
    public Vec3 getPosition() {
        Entity e = getEntity();
        return e == null ? Vec3.ZERO : e.getEyePosition(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
    }

    // The view rotation as in 1.21: yaw turns (0,0,-1) to the look direction.
    public Quaternionf rotation() {
        Entity e = getEntity();
        if (e == null) return new Quaternionf();
        return new Quaternionf().rotationYXZ((float) Math.PI - e.getYRot() * Mth.DEG_TO_RAD, -e.getXRot() * Mth.DEG_TO_RAD, 0.0F);
    }
}
