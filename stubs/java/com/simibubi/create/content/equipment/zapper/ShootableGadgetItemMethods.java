// Stand-in for Create's ShootableGadgetItemMethods: the gun barrel position.
package com.simibubi.create.content.equipment.zapper;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ShootableGadgetItemMethods {
    // The right-hand offset (x right-mirrored for a left hand), turned by the player's pitch and yaw, from the eye.
    public static Vec3 getGunBarrelVec(Player player, boolean mainHand, Vec3 rightHandForward) {
        Vec3 start = player.position().add(0, player.getEyeHeight(), 0);
        float yaw = (float) (player.getYRot() / -180 * Math.PI);
        float pitch = (float) (player.getXRot() / -180 * Math.PI);
        int flip = mainHand == (player.getMainArm() == HumanoidArm.RIGHT) ? -1 : 1;
        Vec3 offset = new Vec3(flip * rightHandForward.x, rightHandForward.y, rightHandForward.z);
        return start.add(offset.xRot(pitch).yRot(yaw));
    }
}
