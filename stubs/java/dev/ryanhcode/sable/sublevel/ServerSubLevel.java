// Stand-in for Sable's ServerSubLevel: the server's sub-level.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.core.BlockPos;

public class ServerSubLevel extends SubLevel {
    public ServerSubLevel(BlockPos plotMin, BlockPos plotMax, Pose3d pose) {
        super(plotMin, plotMax, pose);
    }
}
