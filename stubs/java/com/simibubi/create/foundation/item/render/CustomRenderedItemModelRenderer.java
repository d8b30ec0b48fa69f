// Stand-in for Create's CustomRenderedItemModelRenderer: base of custom item renderers, called with the item's model and a partial renderer.
package com.simibubi.create.foundation.item.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRenderedItemModelRenderer implements ItemRenderer.Special {
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        // Wraps whatever model the item renderer returns, whereas Create casts the item's baked
        // model, which must already be a CustomRenderedItemModel.
        CustomRenderedItemModel model = new CustomRenderedItemModel(Minecraft.getInstance().getItemRenderer().getModel(stack));
        PartialItemModelRenderer renderer = new PartialItemModelRenderer(stack, context, ms, buffer, overlay);
        ms.pushPose();
        ms.translate(0.5F, 0.5F, 0.5F);
        render(stack, model, renderer, context, ms, buffer, light, overlay);
        ms.popPose();
    }

    protected abstract void render(ItemStack stack, CustomRenderedItemModel model, PartialItemModelRenderer renderer,
                                   ItemDisplayContext context, PoseStack ms, MultiBufferSource buffer, int light, int overlay);
}
