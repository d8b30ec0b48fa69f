// Stand-in for Blaze3D's BufferBuilder: draws nothing, keeps the rope point lists it was given.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

public class BufferBuilder implements VertexConsumer {
    public final RenderType renderType;
    // each rope drawn into this buffer: its points as passed to the rope renderer (world space)
    public final List<List<Vec3>> ropes = new ArrayList<>();

    public BufferBuilder(RenderType renderType) {
        this.renderType = renderType;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
