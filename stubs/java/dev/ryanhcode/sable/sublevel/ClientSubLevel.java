// Stand-in for Sable's ClientSubLevel: the client's sub-level, drawn at the pose interpolated over the frame.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.core.BlockPos;

public class ClientSubLevel extends SubLevel {
    public ClientSubLevel(BlockPos plotMin, BlockPos plotMax, Pose3d pose) {
        super(plotMin, plotMax, pose);
    }

    public Pose3dc renderPose(float partialTick) {
        return lastPose.lerp(logicalPose(), partialTick);
    }
}
