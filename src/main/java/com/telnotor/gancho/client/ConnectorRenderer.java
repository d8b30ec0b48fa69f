/*
 * Draws a connector entity on the cable between its two anchor darts at the partial tick. Both
 * attachment points are interpolated, then a spot is chosen (the local rider's wrist, another
 * rider's wrist, or the fraction T along the cable). The conector item model is drawn at that
 * spot, turned so its length lies along a-b in the direction nearer the placing yaw.
 */
package com.telnotor.gancho.client;

import com.telnotor.gancho.AddonGancho;
import com.telnotor.gancho.ConnectorEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Draws a connector on its cable (or at its rider's wrist), turned along the cable, with the conector item model. */
public class ConnectorRenderer extends EntityRenderer<ConnectorEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("addon_gancho", "textures/item/conector.png");

    public ConnectorRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ConnectorEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        LaunchedPlungerEntity da = entity.getAnchorA(), db = entity.getAnchorB();
        // Without both anchors there is no cable to sit on, so only the base render runs.
        if (da != null && db != null) {
            Vec3 a = CableMath.worldAttachRender(da, partialTick);
            Vec3 b = CableMath.worldAttachRender(db, partialTick);
            Vec3 pos = connectorPos(entity, a, b, partialTick);

            // The pose stack arrives at the entity's interpolated position.
            double ex = Mth.lerp(partialTick, entity.xOld, entity.getX());
            double ey = Mth.lerp(partialTick, entity.yOld, entity.getY());
            double ez = Mth.lerp(partialTick, entity.zOld, entity.getZ());

            poseStack.pushPose();
            // Offsetting by the cable spot minus the interpolated entity position draws the model
            // on the cable even where the entity's own position differs from it.
            poseStack.translate(pos.x - ex, pos.y - ey, pos.z - ez);
            poseStack.mulPose(CableMath.orientation(b.subtract(a), entity.getPlaceYaw()));
            // This is 5/16 block along the model's up; with the item renderer's -0.5 centring, the
            // cable point lands at model pixel (8, 3, 8), between the cheeks and under the body of
            // CableMath.BOXES.
            poseStack.translate(0.0F, 0.3125F, 0.0F);
            // The item renderer centres the 0..16 model itself (-0.5 on each axis), as the outline does.
            Minecraft.getInstance().getItemRenderer().renderStatic(new ItemStack(AddonGancho.CONECTOR.get()),
                    ItemDisplayContext.NONE, packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffer,
                    entity.level(), entity.getId());
            poseStack.popPose();
        }
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    // At the local rider's wrist, at another rider's wrist, or at its point T on the cable.
    private static Vec3 connectorPos(ConnectorEntity entity, Vec3 a, Vec3 b, float partialTick) {
        // A non-null local result wins; otherwise a rider found by UUID in this level is used.
        Vec3 local = ConnectorClipHandler.localRiddenConnectorPos(entity, a, b, partialTick);
        if (local != null) return local;
        UUID riderId = entity.getRiderUuid();
        Player rider = riderId == null ? null : entity.level().getPlayerByUUID(riderId);
        if (rider != null) {
            return ConnectorClipHandler.remoteRiddenConnectorPos(rider, entity.getRiderYaw(), a, b, partialTick);
        }
        // With no rider found in the level, the connector sits at T along a-b, e.g. a=(0,0,0),
        // b=(4,0,0), T=0.25 gives (1,0,0).
        return a.add(b.subtract(a).scale(entity.getT()));
    }

    @Override
    public ResourceLocation getTextureLocation(ConnectorEntity entity) {
        return TEXTURE;
    }
}
