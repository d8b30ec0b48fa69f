// Stand-in for Sable's SubLevel (a "ship"): a box of plot blocks, standing in the same level, shown in the world through a pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public abstract class SubLevel {
    private final BlockPos plotMin, plotMax;
    private Pose3d pose;
    protected Pose3d lastPose;

    // plotMin..plotMax: the plot's blocks, both corners included.
    protected SubLevel(BlockPos plotMin, BlockPos plotMax, Pose3d pose) {
        this.plotMin = plotMin;
        this.plotMax = plotMax;
        this.pose = pose;
        this.lastPose = pose;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    // Whether a plot-space point lies inside the plot's blocks.
    public boolean plotContains(Vec3 p) {
        return p.x >= plotMin.getX() && p.x < plotMax.getX() + 1 && p.y >= plotMin.getY() && p.y < plotMax.getY() + 1
                && p.z >= plotMin.getZ() && p.z < plotMax.getZ() + 1;
    }

    // World-space box around the posed plot.
    public BoundingBox3d boundingBox() {
        BoundingBox3d box = null;
        for (int i = 0; i < 8; i++) {
            Vec3 corner = new Vec3((i & 1) == 0 ? plotMin.getX() : plotMax.getX() + 1,
                    (i & 2) == 0 ? plotMin.getY() : plotMax.getY() + 1, (i & 4) == 0 ? plotMin.getZ() : plotMax.getZ() + 1);
            Vec3 w = pose.transformPosition(corner);
            box = box == null ? new BoundingBox3d(w, w) : box.include(w);
        }
        return box;
    }
}
