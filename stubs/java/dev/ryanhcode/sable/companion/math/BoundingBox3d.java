// Stand-in for Sable's BoundingBox3d: a mutable axis-aligned box.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

public final class BoundingBox3d implements BoundingBox3dc {
    private double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    // The box spanned by two corners.
    public BoundingBox3d(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    // Grows the box by d on every side; returns this.
    public BoundingBox3d expand(double d) {
        minX -= d; minY -= d; minZ -= d;
        maxX += d; maxY += d; maxZ += d;
        return this;
    }

    // Grows the box to hold the point; returns this.
    public BoundingBox3d include(Vec3 p) {
        minX = Math.min(minX, p.x); minY = Math.min(minY, p.y); minZ = Math.min(minZ, p.z);
        maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y); maxZ = Math.max(maxZ, p.z);
        return this;
    }

    @Override public double minX() { return minX; }
    @Override public double minY() { return minY; }
    @Override public double minZ() { return minZ; }
    @Override public double maxX() { return maxX; }
    @Override public double maxY() { return maxY; }
    @Override public double maxZ() { return maxZ; }
}
