// Stand-in for Sable's Pose3dc: a read-only pose mapping plot (sub-level) coordinates to world coordinates.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;

public interface Pose3dc {
    // Where the rotation point lands in the world.
    Vec3 position();

    Quaterniondc orientation();

    // The plot point the sub-level turns about.
    Vec3 rotationPoint();

    // plot -> world
    Vec3 transformPosition(Vec3 plotPos);

    // world -> plot
    Vec3 transformPositionInverse(Vec3 worldPos);
}
