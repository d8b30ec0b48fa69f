// Stand-in for Create's PartialItemModelRenderer: draws models for the stack being rendered through the item renderer.
package com.simibubi.create.foundation.item.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class PartialItemModelRenderer {
    private final ItemStack stack;
    private final ItemDisplayContext context;
    private final PoseStack poseStack;
    private final MultiBufferSource buffer;
    private final int overlay;

    public PartialItemModelRenderer(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer, int overlay) {
        this.stack = stack;
        this.context = context;
        this.poseStack = poseStack;
        this.buffer = buffer;
        this.overlay = overlay;
    }

    public void render(BakedModel model, int light) {
        // Drops a null model; others go to the vanilla item renderer, whereas Create draws the
        // model's quads itself.
        if (model == null) return;
        Minecraft.getInstance().getItemRenderer().render(stack, context, false, poseStack, buffer, light, overlay, model);
    }
}
