// Stand-in for Blaze3D's BufferBuilder: draws nothing, keeps the vertices (pose applied), their colours and the rope point lists it was given.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    public final RenderType renderType;
    public final List<Vector3f> vertices = new ArrayList<>();
    // ARGB colour per vertex (-1 until set)
    public final List<Integer> colors = new ArrayList<>();
    // each rope drawn into this buffer: its points as passed to the rope renderer (world space)
    public final List<List<Vec3>> ropes = new ArrayList<>();

    public BufferBuilder(RenderType renderType) {
        this.renderType = renderType;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vector3f(x, y, z));
        colors.add(-1);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        if (!colors.isEmpty()) colors.set(colors.size() - 1, (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255));
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
