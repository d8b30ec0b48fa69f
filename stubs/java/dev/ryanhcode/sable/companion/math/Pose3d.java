// Stand-in for Sable's Pose3d: position + rotation about a plot point; world = position + R (plot - rotationPoint).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    private final Vec3 position;
    private final Quaterniond orientation;
    private final Vec3 rotationPoint;

    public Pose3d(Vec3 position, Quaterniondc orientation, Vec3 rotationPoint) {
        this.position = position;
        this.orientation = new Quaterniond(orientation).normalize();
        this.rotationPoint = rotationPoint;
    }

    // A pure shift: plot point rotationPoint shows at position.
    public Pose3d(Vec3 position, Vec3 rotationPoint) {
        this(position, new Quaterniond(), rotationPoint);
    }

    @Override public Vec3 position() { return position; }
    @Override public Quaterniondc orientation() { return orientation; }
    @Override public Vec3 rotationPoint() { return rotationPoint; }

    @Override
    public Vec3 transformPosition(Vec3 p) {
        Vector3d v = orientation.transform(new Vector3d(p.x - rotationPoint.x, p.y - rotationPoint.y, p.z - rotationPoint.z));
        return new Vec3(v.x + position.x, v.y + position.y, v.z + position.z);
    }

    @Override
    public Vec3 transformPositionInverse(Vec3 p) {
        Vector3d v = orientation.transformInverse(new Vector3d(p.x - position.x, p.y - position.y, p.z - position.z));
        return new Vec3(v.x + rotationPoint.x, v.y + rotationPoint.y, v.z + rotationPoint.z);
    }

    // The pose between this (t = 0) and o (t = 1).
    public Pose3d lerp(Pose3dc o, double t) {
        Vec3 p = position.lerp(o.position(), t);
        return new Pose3d(p, new Quaterniond(orientation).slerp(o.orientation(), t), rotationPoint.lerp(o.rotationPoint(), t));
    }
}
