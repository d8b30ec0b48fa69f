// Stand-in for Minecraft's ItemRenderer: draws nothing, keeps each model draw (stack, context, model, pose copy, light),
// the pose centred on the model as the game draws it.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

public class ItemRenderer {
    // Stands in for NeoForge's custom item renderer (IClientItemExtensions -> BlockEntityWithoutLevelRenderer).
    @FunctionalInterface
    public interface Special {
        void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay);
    }

    public record Draw(ItemStack stack, ItemDisplayContext context, BakedModel model, Matrix4f pose,
                       MultiBufferSource buffer, int light, int overlay) {}

    // Custom renderers per item class; subclasses of a registered class use it too.
    private static final Map<Class<?>, Special> SPECIAL = new HashMap<>();

    // Every model draw since the last clear (tests clear it).
    public final List<Draw> draws = new ArrayList<>();
    private final Map<Item, BakedModel> itemModels = new HashMap<>();

    public static synchronized void registerSpecial(Class<? extends Item> itemClass, Special renderer) {
        SPECIAL.put(itemClass, renderer);
    }

    public static synchronized Special special(Item item) {
        for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
            Special s = SPECIAL.get(c);
            if (s != null) return s;
        }
        return null;
    }

    // The item's own model, models/item/<path>.json of its id; null if it has none.
    public BakedModel getModel(ItemStack stack) {
        return itemModels.computeIfAbsent(stack.getItem(), item -> {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            return id == null ? null : BakedModel.readIfPresent(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath()));
        });
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource buffer, int light, int overlay, BakedModel model) {
        // As the game's render does for every model: its 0..16 box is centred on the pose (-0.5 on each axis).
        Matrix4f pose = new Matrix4f(poseStack.last().pose()).translate(-0.5F, -0.5F, -0.5F);
        draws.add(new Draw(stack, context, model, pose, buffer, light, overlay));
    }

    // Draws a stack with its own model, or through its custom renderer (centred first as well, as the game does).
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
                             MultiBufferSource buffer, Level level, int seed) {
        if (stack.isEmpty()) return;
        Special special = special(stack.getItem());
        if (special == null) {
            render(stack, context, false, poseStack, buffer, light, overlay, getModel(stack));
            return;
        }
        poseStack.pushPose();
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        special.renderByItem(stack, context, poseStack, buffer, light, overlay);
        poseStack.popPose();
    }
}
