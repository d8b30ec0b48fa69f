package com.telnotor.gancho.mixin;

import com.telnotor.gancho.TestDartAccess;
import com.telnotor.gancho.client.AddonPartialModels;
import com.telnotor.gancho.client.AddonRenderTypes;
import com.telnotor.gancho.client.SwingFocus;
import com.telnotor.gancho.client.SwingHookHandler;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntityRenderer;
import dev.simulated_team.simulated.content.items.plunger_launcher.PlungerLauncherItem;
import dev.simulated_team.simulated.index.SimPartialModels;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Test darts: swap in the addon's body/spool/joint models, bend the swing dart's rope through
 * its wrap nodes, and anchor the rope start per hand. Render-only.
 */
@Mixin(targets = "dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntityRenderer", remap = false)
public class LaunchedPlungerEntityRendererMixin {

    /**
     * Per-call state: the HEAD hook in render sets these, and the later hooks in the same render
     * call read them. The renderer instance is shared, so a value is only meaningful during the
     * call that set it.
     */
    private boolean addonGancho$test;
    private boolean addonGancho$swing;
    private int addonGancho$swingHookId = -1;
    // partial tick of the frame being rendered, used by the rope bend
    private float addonGancho$pt;

    // First-person rope-start offset in the camera frame: side is mirrored per hand,
    // down is below the eye, fwd is into the view.
    private static final double START_FWD = 1.0;
    private static final double START_SIDE = 1.75;
    private static final double START_DOWN = 1.15;

    @Inject(method = "render(Ldev/simulated_team/simulated/content/entities/launched_plunger/LaunchedPlungerEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"))
    private void addonGancho$flag(LaunchedPlungerEntity entity, float yaw, float pt, PoseStack ms, MultiBufferSource b, int l, CallbackInfo ci) {
        // Set at HEAD so that bendRope, which has no entity or partial-tick argument, sees this
        // frame's values.
        this.addonGancho$pt = pt;
        this.addonGancho$test = ((TestDartAccess) entity).addonGancho$isTestDart();
        this.addonGancho$swingHookId = entity.getId();
        this.addonGancho$swing = ((TestDartAccess) entity).addonGancho$isSwingDart();

        // Plunged test darts: pull the model back 2px against the plunged direction so it
        // sits at the surface instead of past it.
        if (this.addonGancho$test && entity.isPlunged()) {
            Direction dir = entity.getData(LaunchedPlungerEntity.PLUNGED_DIRECTION);
            Vec3i n = dir.getNormal();
            // 0.125 block is 2px. A dart plunged with normal (0,1,0) shifts by (0,-0.125,0). The
            // shift stays on ms for everything drawn after it in this call.
            ms.translate(-n.getX() * 0.125, -n.getY() * 0.125, -n.getZ() * 0.125);
        }
    }

    // Swing darts: route the rope through the interior wrap nodes, resampled to spans of
    // at most 0.5 blocks. Unusable nodes leave the native points unchanged.
    @ModifyArg(method = "render(Ldev/simulated_team/simulated/content/entities/launched_plunger/LaunchedPlungerEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Ldev/simulated_team/simulated/content/entities/launched_plunger/LaunchedPlungerEntityRenderer;renderRope(Ljava/util/List;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/world/level/BlockAndTintGetter;Lcom/mojang/blaze3d/vertex/PoseStack;)V"),
            index = 0, remap = false)
    private List<Vec3> addonGancho$bendRope(List<Vec3> points) {
        // Fewer than two points leaves no start and end to anchor the wrap chain to.
        if (!this.addonGancho$swing || points.size() < 2) return points;
        List<Vec3> nodes = SwingHookHandler.wrapPoints(this.addonGancho$swingHookId, this.addonGancho$pt);
        // no interior wraps: keep the native points
        if (nodes.size() <= 2) return points;

        // the native endpoints replace the first and last wrap nodes
        Vec3 start = points.get(0), end = points.get(points.size() - 1);
        ClientSubLevel sub = SwingHookHandler.currentSub();

        List<Vec3> chain = new ArrayList<>();
        chain.add(start);
        // The loop skips index 0 and the last index, because the native start and end stand in for
        // those nodes.
        for (int i = 1; i < nodes.size() - 1; i++) {
            Vec3 p = nodes.get(i);
            // take the node into the rendered frame of the sub-level, if any
            if (sub != null) p = sub.renderPose(this.addonGancho$pt).transformPosition(p);
            // non-finite or more than 200 blocks from the start: keep the native points
            if (!isFinite(p) || p.distanceToSqr(start) > 200.0D * 200.0D) return points;
            chain.add(p);
        }
        chain.add(end);
        List<Vec3> dense = new ArrayList<>();
        dense.add(chain.get(0));
        for (int i = 0; i < chain.size() - 1; i++) {
            Vec3 a = chain.get(i), b = chain.get(i + 1);
            // Segment count example: a 1.2-block span gives ceil(2.4) = 3 steps of 0.4. Without
            // max(1, ...), a zero-length span would give n = 0 and would drop b from the output.
            int n = Math.max(1, (int) Math.ceil(a.distanceTo(b) / 0.5D));
            // k starts at 1 because a is already in dense as the previous span's end.
            for (int k = 1; k <= n; k++) dense.add(a.lerp(b, (double) k / n));
        }
        // first and last points are doubled around the resampled chain
        List<Vec3> out = new ArrayList<>(dense.size() + 2);
        out.add(dense.get(0));
        out.addAll(dense);
        out.add(dense.get(dense.size() - 1));
        return out;
    }

    private static boolean isFinite(Vec3 v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }

    // Fixed camera-relative rope start for first person, on the side of the hand holding
    // the dart; null if there is no player or the result is not finite.
    private static Vec3 addonGancho$stableRopeStart(boolean offHand, float pt) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return null;
        boolean mainRight = p.getMainArm() == HumanoidArm.RIGHT;
        // The off hand is the arm opposite the main arm. With a left main arm, offHand resolves to
        // the right hand.
        boolean rightHand = offHand ? !mainRight : mainRight;
        Camera cam = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 camPos = cam.getPosition();
        // Copied so that transforming the offset leaves the camera's own rotation untouched.
        Quaternionf rot = new Quaternionf(cam.rotation());
        // Positive x is the right-hand side. Down and forward are negated, so forward maps to -z
        // in the camera frame.
        Vector3f off = new Vector3f((float) (rightHand ? START_SIDE : -START_SIDE), -(float) START_DOWN, -(float) START_FWD);
        rot.transform(off);
        Vec3 res = new Vec3(camPos.x + off.x, camPos.y + off.y, camPos.z + off.z);
        return isFinite(res) ? res : null;
    }

    // Rope origin per hand: swing darts use the stable anchor in first person, otherwise
    // their hand's focus; other darts use the main-hand focus while dual-wielding launchers.
    @Redirect(method = "render(Ldev/simulated_team/simulated/content/entities/launched_plunger/LaunchedPlungerEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE",
                    target = "Ldev/simulated_team/simulated/content/entities/launched_plunger/LaunchedPlungerEntityRenderer;getFirstPersonFocusPos(F)Lnet/minecraft/world/phys/Vec3;"),
            remap = false)
    private Vec3 addonGancho$perHandFocus(float pt, LaunchedPlungerEntity entity, float a, float pt2, PoseStack ms, MultiBufferSource b, int l) {
        // Computed first so every branch below can fall back to the stock focus.
        Vec3 base = LaunchedPlungerEntityRenderer.getFirstPersonFocusPos(pt);
        TestDartAccess d = (TestDartAccess) entity;
        if (d.addonGancho$isSwingDart()) {
            if (Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
                // A null anchor (no player or non-finite result) falls through to the hand focus
                // below.
                Vec3 stable = addonGancho$stableRopeStart(d.addonGancho$isOffHandHook(), pt);
                if (stable != null) return stable;
            }
            // this dart's hand focus, or the default focus if there is none yet
            Vec3 hand = d.addonGancho$isOffHandHook() ? SwingFocus.offFocus : SwingFocus.mainFocus;
            return (hand != null && isFinite(hand)) ? hand : base;
        }
        LocalPlayer p = Minecraft.getInstance().player;
        // This applies to non-swing darts only, and only while both hands hold plunger launchers
        // and a finite main-hand focus exists.
        if (p != null && p.getMainHandItem().getItem() instanceof PlungerLauncherItem
                && p.getOffhandItem().getItem() instanceof PlungerLauncherItem
                && SwingFocus.mainFocus != null && isFinite(SwingFocus.mainFocus)) {
            return SwingFocus.mainFocus;
        }
        return base;
    }

    /**
     * Reads the flag set at HEAD in this render call. Non-test darts keep the stock model.
     */
    @Redirect(method = "render",
            at = @At(value = "FIELD",
                    target = "Ldev/simulated_team/simulated/index/SimPartialModels;LAUNCHED_PLUNGER_BODY:Ldev/engine_room/flywheel/lib/model/baked/PartialModel;",
                    opcode = Opcodes.GETSTATIC))
    private PartialModel addonGancho$body() {
        return this.addonGancho$test ? AddonPartialModels.BODY : SimPartialModels.LAUNCHED_PLUNGER_BODY;
    }

    @Redirect(method = "render",
            at = @At(value = "FIELD",
                    target = "Ldev/simulated_team/simulated/index/SimPartialModels;LAUNCHED_PLUNGER_SPOOL:Ldev/engine_room/flywheel/lib/model/baked/PartialModel;",
                    opcode = Opcodes.GETSTATIC))
    private PartialModel addonGancho$spool() {
        return this.addonGancho$test ? AddonPartialModels.SPOOL : SimPartialModels.LAUNCHED_PLUNGER_SPOOL;
    }

    @Redirect(method = "render",
            at = @At(value = "FIELD",
                    target = "Ldev/simulated_team/simulated/index/SimPartialModels;LAUNCHED_PLUNGER_JOINT:Ldev/engine_room/flywheel/lib/model/baked/PartialModel;",
                    opcode = Opcodes.GETSTATIC))
    private PartialModel addonGancho$joint() {
        return this.addonGancho$test ? AddonPartialModels.JOINT : SimPartialModels.LAUNCHED_PLUNGER_JOINT;
    }

    /** Draws the rope with the addon's own render type instead of the shared one. */
    @Redirect(method = "renderRope",
            at = @At(value = "INVOKE", target = "Ldev/simulated_team/simulated/index/SimRenderTypes;rope()Lnet/minecraft/client/renderer/RenderType;"))
    private static RenderType addonGancho$shaderCompatRope() {
        // This applies to every rope drawn by renderRope, test dart or not. The handler is static,
        // so it cannot read the per-dart flags.
        return AddonRenderTypes.rope();
    }
}
