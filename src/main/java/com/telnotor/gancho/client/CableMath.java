package com.telnotor.gancho.client;

import dev.ryanhcode.sable.Sable;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

/** Cable geometry shared by the connector ride, its outline and its renderer. */
public final class CableMath {

    /**
     * The connector model's cuboids in 1/16 block units {x1, y1, z1, x2, y2, z2}; its length runs
     * along +Z. Same boxes as models/item/conector.json.
     */
    public static final float[][] BOXES = {
            {6, 4, 3, 10, 8, 13},   // body above the cable
            {5, 1, 4, 6, 8, 12},    // left cheek
            {10, 1, 4, 11, 8, 12},  // right cheek
            {7, -3, 7, 9, 1, 9},    // handle below
    };

    private CableMath() {
    }

    /** The dart's attachment point, projected out of the sub-level it sits in. */
    public static Vec3 worldAttach(LaunchedPlungerEntity dart) {
        return Sable.HELPER.projectOutOfSubLevel(dart.level(), dart.getAttachmentPos());
    }

    /** The dart's attachment point at the partial tick, projected out of its sub-level. */
    public static Vec3 worldAttachRender(LaunchedPlungerEntity dart, float partialTick) {
        Vec3 offset = dart.getAttachmentPos().subtract(dart.position());
        Vec3 pos = new Vec3(Mth.lerp(partialTick, dart.xo, dart.getX()),
                Mth.lerp(partialTick, dart.yo, dart.getY()),
                Mth.lerp(partialTick, dart.zo, dart.getZ()));
        return Sable.HELPER.projectOutOfSubLevel(dart.level(), pos.add(offset));
    }

    /** Parameter 0..1 of p's projection onto a-b, clamped; 0 when a == b. */
    public static double paramOnSegment(Vec3 a, Vec3 b, Vec3 p) {
        Vec3 ab = b.subtract(a);
        double len2 = ab.lengthSqr();
        if (len2 < 1.0e-12) return 0.0;
        return Math.max(0.0, Math.min(1.0, p.subtract(a).dot(ab) / len2));
    }

    /** The point of segment a-b nearest to p. */
    public static Vec3 closestPointOnSegment(Vec3 a, Vec3 b, Vec3 p) {
        return a.add(b.subtract(a).scale(paramOnSegment(a, b, p)));
    }

    /** Unit direction, perpendicular to the cable, in which a rider hangs; zero for a plumb cable. */
    public static Vec3 gripDir(Vec3 axis) {
        Vec3 down = new Vec3(0, -1, 0);
        if (axis.lengthSqr() > 1.0e-12) {
            Vec3 n = axis.normalize();
            down = down.subtract(n.scale(down.dot(n)));
        }
        return down.lengthSqr() < 1.0e-9 ? Vec3.ZERO : down.normalize();
    }

    /**
     * Rotation laying the model's length (+Z) along the cable, in the cable direction nearer the
     * placing player's facing, with the model's top kept as close to world up as it goes.
     */
    public static Quaternionf orientation(Vec3 axis, float placeYaw) {
        if (axis.lengthSqr() < 1.0e-12) return new Quaternionf();
        double yaw = Math.toRadians(placeYaw);
        Vec3 facing = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 fwd = axis.normalize();
        if (fwd.dot(facing) < 0) fwd = fwd.scale(-1);
        // Up: world up minus its part along the cable; on a plumb cable the model's top faces the player's facing.
        Vec3 up = new Vec3(0, 1, 0).subtract(fwd.scale(fwd.y));
        up = up.lengthSqr() < 1.0e-9 ? facing : up.normalize();
        Vec3 right = new Vec3(up.y * fwd.z - up.z * fwd.y,
                up.z * fwd.x - up.x * fwd.z, up.x * fwd.y - up.y * fwd.x); // up x fwd
        Matrix3f basis = new Matrix3f(
                (float) right.x, (float) right.y, (float) right.z,
                (float) up.x, (float) up.y, (float) up.z,
                (float) fwd.x, (float) fwd.y, (float) fwd.z);
        return new Quaternionf().setFromNormalized(basis);
    }
}
