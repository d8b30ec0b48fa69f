// Stand-in for Minecraft's LevelRenderer: only renderLineBox, which keeps the box.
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
    }
}
