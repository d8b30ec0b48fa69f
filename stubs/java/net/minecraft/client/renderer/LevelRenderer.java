// Stand-in for Minecraft's LevelRenderer: only renderLineBox, which sends the 12 box edges as line vertices and keeps the box.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public class LevelRenderer {
    // A drawn line box: the pose it was drawn with (a copy), its local corners and colour.
    public record LineBox(Matrix4f pose, double minX, double minY, double minZ,
                          double maxX, double maxY, double maxZ, float r, float g, float b, float a) {}

    // Every box drawn since the last clear (tests clear it).
    public static final List<LineBox> LINE_BOXES = new ArrayList<>();

    public static void renderLineBox(PoseStack ps, VertexConsumer consumer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
        PoseStack.Pose pose = ps.last();
        LINE_BOXES.add(new LineBox(new Matrix4f(pose.pose()), minX, minY, minZ, maxX, maxY, maxZ, r, g, b, a));
        double[] xs = {minX, maxX}, ys = {minY, maxY}, zs = {minZ, maxZ};
        // each edge runs along one axis between two corners that differ only on that axis
        for (int axis = 0; axis < 3; axis++) {
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    double[] from = new double[3], to = new double[3];
                    int u = (axis + 1) % 3, v = (axis + 2) % 3;
                    double[][] range = {xs, ys, zs};
                    from[axis] = range[axis][0];
                    to[axis] = range[axis][1];
                    from[u] = to[u] = range[u][i];
                    from[v] = to[v] = range[v][j];
                    float nx = axis == 0 ? 1 : 0, ny = axis == 1 ? 1 : 0, nz = axis == 2 ? 1 : 0;
                    consumer.addVertex(pose, (float) from[0], (float) from[1], (float) from[2])
                            .setColor(r, g, b, a).setNormal(pose, nx, ny, nz);
                    consumer.addVertex(pose, (float) to[0], (float) to[1], (float) to[2])
                            .setColor(r, g, b, a).setNormal(pose, nx, ny, nz);
                }
            }
        }
    }
}
