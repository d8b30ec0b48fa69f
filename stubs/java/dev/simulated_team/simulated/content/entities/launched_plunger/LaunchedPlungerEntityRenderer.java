// Stand-in for Simulated's LaunchedPlungerEntityRenderer: draws the dart's body, joint and spool models and its rope.
package dev.simulated_team.simulated.content.entities.launched_plunger;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.simulated_team.simulated.Simulated;
import dev.simulated_team.simulated.index.SimPartialModels;
import dev.simulated_team.simulated.index.SimRenderTypes;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class LaunchedPlungerEntityRenderer extends EntityRenderer<LaunchedPlungerEntity> {
    private static final ResourceLocation TEXTURE = Simulated.path("textures/entity/launched_plunger.png");

    public LaunchedPlungerEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    // The pose stack is at the dart; the rope points are world positions.
    @Override
    public void render(LaunchedPlungerEntity entity, float yaw, float pt, PoseStack ms, MultiBufferSource buffer, int light) {
        ItemRenderer itemRenderer = this.context.getItemRenderer();
        ItemStack none = ItemStack.EMPTY;
        ms.pushPose();
        // the model's +z points out of the plunged face, or along the flight
        Vec3 facing = entity.isPlunged() ? normal(entity.getData(LaunchedPlungerEntity.PLUNGED_DIRECTION)) : entity.getDeltaMovement();
        if (facing.lengthSqr() > 1.0e-7) {
            ms.mulPose(new Quaternionf().rotationTo(0, 0, 1, (float) facing.x, (float) facing.y, (float) facing.z));
        }
        itemRenderer.render(none, ItemDisplayContext.NONE, false, ms, buffer, light, OverlayTexture.NO_OVERLAY, SimPartialModels.LAUNCHED_PLUNGER_BODY.get());
        itemRenderer.render(none, ItemDisplayContext.NONE, false, ms, buffer, light, OverlayTexture.NO_OVERLAY, SimPartialModels.LAUNCHED_PLUNGER_JOINT.get());
        ms.translate(0f, 0f, 0.1875f);
        itemRenderer.render(none, ItemDisplayContext.NONE, false, ms, buffer, light, OverlayTexture.NO_OVERLAY, SimPartialModels.LAUNCHED_PLUNGER_SPOOL.get());
        ms.popPose();

        // rope: from this dart's attachment point to its target; a linked cable is drawn by its first dart
        // to the other dart, a lone dart's rope runs to its owner's hand
        Vec3 start = attachment(entity, pt);
        Vec3 end = null;
        LaunchedPlungerEntity other = entity.getOther();
        if (other != null) {
            if (entity.getData(LaunchedPlungerEntity.IS_FIRST)) end = attachment(other, pt);
        } else if (entity.getOwner() instanceof Player owner) {
            Minecraft mc = Minecraft.getInstance();
            if (owner == mc.player && mc.options.getCameraType().isFirstPerson()) end = getFirstPersonFocusPos(pt);
            else end = handPos(owner, pt);
        }
        if (end == null) return;
        List<Vec3> points = new ArrayList<>();
        int spans = Math.max(1, (int) Math.ceil(start.distanceTo(end)));
        points.add(start);
        for (int i = 0; i <= spans; i++) points.add(start.lerp(end, (double) i / spans));
        points.add(end);
        Vec3 at = lerpPos(entity, pt);
        ms.pushPose();
        ms.translate(-at.x, -at.y, -at.z);
        renderRope(points, buffer, entity.level(), ms);
        ms.popPose();
    }

    // Sends the rope points as vertices of the rope render type; the buffer also keeps the point list.
    public static void renderRope(List<Vec3> points, MultiBufferSource buffer, BlockAndTintGetter level, PoseStack ms) {
        VertexConsumer consumer = buffer.getBuffer(SimRenderTypes.rope());
        if (consumer instanceof BufferBuilder builder) builder.ropes.add(List.copyOf(points));
        PoseStack.Pose pose = ms.last();
        for (Vec3 p : points) consumer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(1f, 1f, 1f, 1f);
    }

    // First-person hand focus: in front of and below the camera, on the main arm's side.
    public static Vec3 getFirstPersonFocusPos(float pt) {
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.getMainCamera();
        boolean right = mc.player == null || mc.player.getMainArm() == HumanoidArm.RIGHT;
        Vector3f offset = new Quaternionf(camera.rotation()).transform(new Vector3f(right ? 0.35f : -0.35f, -0.3f, -0.6f));
        Vec3 cam = camera.getPosition();
        return new Vec3(cam.x + offset.x, cam.y + offset.y, cam.z + offset.z);
    }

    @Override
    public ResourceLocation getTextureLocation(LaunchedPlungerEntity entity) {
        return TEXTURE;
    }

    private static Vec3 lerpPos(Entity e, float pt) {
        return new Vec3(Mth.lerp(pt, e.xo, e.getX()), Mth.lerp(pt, e.yo, e.getY()), Mth.lerp(pt, e.zo, e.getZ()));
    }

    private static Vec3 attachment(LaunchedPlungerEntity dart, float pt) {
        return lerpPos(dart, pt).add(dart.getAttachmentPos().subtract(dart.position()));
    }

    // Third person: the main hand, beside and below the eye, turned with the body.
    private static Vec3 handPos(Player owner, float pt) {
        double side = owner.getMainArm() == HumanoidArm.RIGHT ? -0.35 : 0.35;
        Vec3 offset = new Vec3(side, owner.getEyeHeight() * 0.75, 0.3).yRot((float) (-owner.yBodyRot * Math.PI / 180));
        return lerpPos(owner, pt).add(offset);
    }

    private static Vec3 normal(Direction d) {
        return new Vec3(d.getStepX(), d.getStepY(), d.getStepZ());
    }
}
