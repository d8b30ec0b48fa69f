package com.telnotor.gancho.client;

import com.telnotor.gancho.AddonGanchoNet;
import com.telnotor.gancho.ConnectorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "addon_gancho", value = Dist.CLIENT)
public final class ConnectorClipHandler {

    /** Look-at reach to select a connector / attach target (blocks). */
    private static final double ATTACH_REACH = 6.0;
    /** Pick thickness around the cable (blocks). */
    private static final double RAY_THICKNESS = 0.7;
    /** Auto-drive crawl speed (blocks/tick) with W / S. */
    private static final double CLIMB_SPEED = 0.55;
    /** Pull gain toward the live harness anchor (so you follow cable redraws). */
    private static final double SNAP_STRENGTH = 0.35;
    /** Hard cap on player velocity while riding (blocks/tick) — no launching. */
    private static final double MAX_SPEED = 0.9;
    /** Unlatch (and return connector) when the harness is this far (blocks). */
    private static final double DROP_RANGE = 8.0;
    /** How fast your auto speed ramps to the target (blocks/tick per tick). */
    private static final double ACCEL = 0.08;

    /** Grip height above the player's FEET, on vertical rides. */
    private static final double GRIP_UP_V = 1.9;
    /** Grip sideways offset, vertical rides. */
    private static final double GRIP_RIGHT_V = 0.225;
    /** Connector's back-off from the wrist along the face direction, vertical rides. */
    private static final double CONNECTOR_BACK_V = 0.0;
    /** Grip height above the player's FEET, on horizontal rides. */
    private static final double GRIP_UP_H = 36.0 / 16.0;
    /** Grip sideways offset, horizontal rides. */
    private static final double GRIP_RIGHT_H = 0.2;
    /** Connector's back-off from the wrist along the face direction, horizontal rides. */
    private static final double CONNECTOR_BACK_H = -4.0 / 16.0;

    /**
     * Grip reach along the face direction for vertical rides; 0 if horizontal.
     */
    private static final double GRIP_FWD_V = 8.4 / 16.0;
    private static final double GRIP_FWD_H = 0.0;

    /**
     * A cable whose normalized axis has |y| above this counts as a "vertical ride" (face from
     * the grip direction, forward grip reach).
     */
    private static final double VERTICAL_THRESHOLD = 0.7;

    /** Jump's forward horizontal component while riding (along the look heading). */
    private static final double HOP_FWD = 0.45;
    /** Jump's upward component while riding. */
    private static final double HOP_UP = 0.42;
    /** Ctrl held while jumping → launch along the look direction at this speed. */
    private static final double LAUNCH_FAR = 1.2;

    private static ConnectorEntity riding = null;
    private static double ridingSpeed = 0.0;       // signed auto speed along the cable
    private static double ridingFacingSign = 1.0;  // last direction of travel (face-sticky when stopped)
    private static Vec3 ridingRightDir = new Vec3(1, 0, 0); // body-local right, updated in tick, used in render
    /**
     * Face direction updated each tick. For vertical rides it comes from the cable's grip
     * direction. For horizontal rides it follows the cable axis in the direction of travel.
     */
    private static Vec3 ridingFaceDir = new Vec3(0, 0, 1);

    /** True on vertical rides. */
    private static boolean ridingFaceLocked = false;

    /** Current-ride attach offsets (set in onClientTick, read by render). */
    private static double ridingGripUp   = GRIP_UP_H;
    private static double ridingGripRight = GRIP_RIGHT_H;
    private static double ridingConnBack  = CONNECTOR_BACK_H;
    /** Current-ride forward-grip reach (0 horizontal, GRIP_FWD_V vertical). */
    private static double ridingGripFwd   = GRIP_FWD_H;
    private static UUID ridingPlayerId = null;     // the riding player, for fall-damage cancellation
    private static int fallGrace = 0;              // ticks to suppress fall damage after a ride
    /** Hotbar slot held when riding started — slot change auto-drops (return connector). */
    private static int ridingSelectedSlot = -1;

    private static int pendingA = -1, pendingB = -1, pendingExpire = 0;

    private ConnectorClipHandler() {}

    public static boolean isRiding() { return riding != null; }

    /**
     * Right-click with rope → place a connector onto the aimed plunged cable and start riding
     * it once it appears. Returns true if the packet was sent.
     */
    public static boolean onRopeUse() {
        Minecraft mc = Minecraft.getInstance();
        CableHit hit = raycastCable(mc);
        if (hit != null) {
            AddonGanchoNet.sendPlace(hit.a.getId(), hit.b.getId(), (float) hit.t);
            pendingA = hit.a.getId();
            pendingB = hit.b.getId();
            // Auto-ride waits up to 30 unpaused ticks for the server to spawn the connector. After
            // that the placed connector is left alone.
            pendingExpire = 30;
            return true;
        }
        return false;
    }

    /**
     * Place a connector onto the aimed cable unless a connector is already aimed.
     * Returns true if the packet was sent.
     */
    public static boolean onRopePlace() {
        Minecraft mc = Minecraft.getInstance();
        // Aiming at a connector takes priority, so placing never stacks a connector onto one being
        // aimed at.
        if (raycastConnector(mc) != null) return false; // leave grabbing a placed connector to its handler
        CableHit hit = raycastCable(mc);
        if (hit != null) {
            AddonGanchoNet.sendPlace(hit.a.getId(), hit.b.getId(), (float) hit.t);
            return true;
        }
        return false;
    }

    /** Create's wrench — shift-right-click a cable with it to remove that cable. */
    private static final ResourceLocation CREATE_WRENCH =
            ResourceLocation.fromNamespaceAndPath("create", "wrench");

    private static boolean isCreateWrench(ItemStack stack) {
        // An empty stack is rejected before the registry lookup.
        return !stack.isEmpty() && CREATE_WRENCH.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    @SubscribeEvent
    public static void onUseKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) return;
        Minecraft mc = Minecraft.getInstance();
        // While riding, the use key is not consumed here and keeps its normal behaviour.
        if (mc.player == null || mc.level == null || riding != null) return;

        // Create's wrench on a cable removes that whole cable.
        if (mc.player.isShiftKeyDown() && isCreateWrench(mc.player.getMainHandItem())) {
            CableHit hit = raycastCable(mc);
            if (hit != null) {
                AddonGanchoNet.sendRemoveCable(hit.a.getId(), hit.b.getId());
                mc.player.swing(InteractionHand.MAIN_HAND);
                event.setSwingHand(false);
                event.setCanceled(true);
            }
            return;
        }

        ConnectorEntity aimed = raycastConnector(mc);
        if (aimed == null) return;

        if (mc.player.isShiftKeyDown()) {
            // shift + aiming at a connector → unlatch it and return it to your hand
            AddonGanchoNet.sendRemove(aimed.getId());
            mc.player.swing(InteractionHand.MAIN_HAND);
        } else {
            startRide(aimed);
        }
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    private static void startRide(ConnectorEntity e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        UUID rider = e.getRiderUuid();
        // A connector whose rider is someone else cannot be taken. A null rider or our own UUID is
        // accepted.
        if (rider != null && !rider.equals(mc.player.getUUID())) return; // already ridden by another
        riding = e;
        ridingSpeed = 0;
        ridingFaceLocked = false; // determined on first tick
        ridingPlayerId = mc.player.getUUID();
        // A later change of this slot ends the ride and returns the connector.
        ridingSelectedSlot = mc.player.getInventory().selected;
    }

    /** End the ride. If {@code returnConnector}, also ask the server to pop it back to your hand. */
    private static void stopRiding(boolean returnConnector) {
        if (returnConnector && riding != null) {
            AddonGanchoNet.sendRemove(riding.getId());
        }
        riding = null;
        ridingSpeed = 0;
        // This gives 20 ticks of fall-damage immunity after any stop. ridingPlayerId is left set
        // so onLivingFall can still match the player.
        fallGrace = 20;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // This counts down before the pause check, so the post-ride grace also runs out while the
        // game is paused.
        if (fallGrace > 0) fallGrace--;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.isPaused()) return;

        // match a freshly-placed dart pair to the spawned connector
        if (riding == null && pendingExpire > 0) {
            pendingExpire--;
            // Either dart order matches (see findConnector), and the search radius is 64 blocks
            // around the player.
            ConnectorEntity match = findConnector(mc, pendingA, pendingB);
            if (match != null) {
                startRide(match);
                pendingA = pendingB = -1;
                pendingExpire = 0;
            }
        }

        if (riding == null) return;
        LocalPlayer player = mc.player;
        LaunchedPlungerEntity da = riding.getAnchorA();
        LaunchedPlungerEntity db = riding.getAnchorB();
        if (!riding.isAlive() || da == null || db == null
                || !da.isPlunged() || !db.isPlunged()) {
            // The connector is not returned, since the cable it would come off no longer exists.
            stopRiding(false); // cable gone — no one to return it to
            return;
        }
        UUID curRider = riding.getRiderUuid();
        if (curRider != null && !curRider.equals(player.getUUID())) { stopRiding(false); return; }

        // Any slot change, any jump, or any shift drops back to free movement.
        if (player.getInventory().selected != ridingSelectedSlot) { stopRiding(true); return; }
        if (mc.options.keyJump.isDown()) {
            Vec3 look = player.getLookAngle();
            if (Screen.hasControlDown()) {
                // Ctrl: direct launch along the look direction.
                // setDeltaMovement sets absolute velocity — no residual cable speed survives.
                player.setDeltaMovement(look.scale(LAUNCH_FAR));
            } else {
                // Normal hop along the look's horizontal heading with HOP_UP upward arc.
                Vec3 lookH = new Vec3(look.x, 0, look.z);
                // When looking straight up or down there is no horizontal heading, so the hop
                // falls back to +z.
                lookH = (lookH.lengthSqr() < 1e-6) ? new Vec3(0, 0, 1) : lookH.normalize();
                player.setDeltaMovement(lookH.scale(HOP_FWD).add(0, HOP_UP, 0));
            }
            player.hurtMarked = true;
            stopRiding(true); return;
        }
        if (player.isShiftKeyDown()) { stopRiding(true); return; }

        Vec3 a = CableMath.worldAttach(da);
        Vec3 b = CableMath.worldAttach(db);
        Vec3 cableAxis = b.subtract(a);
        // A degenerate cable skips the tick but keeps the ride, so no velocity is applied until
        // the darts separate.
        if (cableAxis.lengthSqr() < 1e-6) return;
        cableAxis = cableAxis.normalize();

        // Vertical rides use their own grip offsets, including a forward grip reach.
        boolean verticalCable = Math.abs(cableAxis.y) > VERTICAL_THRESHOLD;
        ridingGripUp    = verticalCable ? GRIP_UP_V      : GRIP_UP_H;
        ridingGripRight = verticalCable ? GRIP_RIGHT_V   : GRIP_RIGHT_H;
        ridingConnBack  = verticalCable ? CONNECTOR_BACK_V : CONNECTOR_BACK_H;
        ridingGripFwd   = verticalCable ? GRIP_FWD_V     : GRIP_FWD_H;

        // W / S drive the throttle; the target sign follows whether you look along the cable.
        double lookSign = player.getLookAngle().dot(cableAxis) >= 0 ? 1.0 : -1.0;
        // W drives toward whichever end of the cable you look at, and S drives the other way.
        // Releasing both eases the speed back to 0.
        double target = mc.options.keyUp.isDown() ? lookSign * CLIMB_SPEED
                    : mc.options.keyDown.isDown() ? -lookSign * CLIMB_SPEED : 0;
        // The throttle ramps by ACCEL per tick and never overshoots. From rest it reaches
        // CLIMB_SPEED after 7 ticks (0.08 × 6 = 0.48, then capped at 0.55).
        ridingSpeed = approach(ridingSpeed, target, ACCEL);

        // Face: horizontal rides — along cable, direction held by ridingFacingSign.
        //       Vertical rides  — derived from the cable's grip direction.
        if (ridingSpeed > 0.02)       ridingFacingSign =  1.0;
        else if (ridingSpeed < -0.02) ridingFacingSign = -1.0;

        Vec3 faceDir;
        if (verticalCable) {
            // Face = horizontal component of gripDir() reversed.
            Vec3 gripDir = CableMath.gripDir(cableAxis);
            Vec3 faceH = new Vec3(gripDir.x, 0, gripDir.z);
            // This falls back to +z when the grip direction has no horizontal part.
            faceDir = faceH.lengthSqr() < 1e-6 ? new Vec3(0, 0, 1) : faceH.normalize().scale(-1);
            ridingFaceDir = faceDir;
            ridingFaceLocked = true;
        } else {
            faceDir = new Vec3(cableAxis.x, 0, cableAxis.z);
            if (faceDir.lengthSqr() > 1e-6) faceDir = faceDir.normalize().scale(ridingFacingSign);
            else faceDir = new Vec3(0, 0, 1);
            ridingFaceDir = faceDir;
            ridingFaceLocked = false;
        }
        // A face of (0, 0, 1) gives a right of (-1, 0, 0).
        ridingRightDir = new Vec3(-faceDir.z, 0, faceDir.x); // right = face × up

        // Sync the body to the chosen face (no yaw lock).
        float yaw = (float) Math.toDegrees(Math.atan2(-faceDir.x, faceDir.z));
        player.yBodyRot  = yaw;
        player.yBodyRotO = yaw;

        // Grip = wrist position: feet + up + right-offset + face-forward (vertical-only).
        Vec3 grip = player.position()
                .add(0, ridingGripUp, 0)
                .add(ridingRightDir.scale(ridingGripRight))
                .add(faceDir.scale(ridingGripFwd));

        // Too far from the cable → bail out (stopRiding returns the connector to your hand).
        Vec3 closest = CableMath.closestPointOnSegment(a, b, grip);
        // Squared distances are compared, so the limit is 64 (8 blocks).
        if (closest.distanceToSqr(grip) > DROP_RANGE * DROP_RANGE) { stopRiding(true); return; }

        // Place the connector at the grip point, backed off along the face by ridingConnBack.
        float t = (float) CableMath.paramOnSegment(a, b, grip.subtract(faceDir.scale(ridingConnBack)));
        riding.setT(t);
        AddonGanchoNet.sendRide(riding.getId(), t, yaw);

        // Pull toward the harness, crawl along it, and cap speed so you never launch.
        Vec3 along = cableAxis.scale(ridingSpeed);

        // Hitting a wall or the ground resets the throttle, so travel restarts from 0 through the
        // ACCEL ramp.
        if (player.horizontalCollision || player.onGround()) { ridingSpeed = 0; along = Vec3.ZERO; }

        // The pull is 35% of the gap to the cable each tick. For example, a 1-block gap adds 0.35
        // on top of a crawl of 0.55, for about 0.65 in total, which is under the cap.
        Vec3 desired = closest.subtract(grip).scale(SNAP_STRENGTH).add(along);
        double len = desired.length();
        // Scaling keeps the direction and clamps only the length to MAX_SPEED.
        if (len > MAX_SPEED) desired = desired.scale(MAX_SPEED / len);
        player.setDeltaMovement(desired);
        // Resetting fallDistance each tick means landing after the ride counts only the fall that
        // follows.
        player.fallDistance = 0;
        player.hurtMarked = true;
    }

    private static double approach(double current, double target, double step) {
        if (current < target) return Math.min(current + step, target);
        if (current > target) return Math.max(current - step, target);
        return current;
    }

    /**
     * Where a ridden connector sits: converge on your wrist's cable contact, reusing the LIVE
     * ride offsets + faceDir (these must be updated in onClientTick before render each frame).
     */
    public static Vec3 localRiddenConnectorPos(ConnectorEntity e, Vec3 a, Vec3 b, float pt) {
        // Returns null for any connector other than the local ride, and the caller has to handle
        // that case.
        if (e != riding || Minecraft.getInstance().player == null) return null;
        Player p = Minecraft.getInstance().player;
        double rx = Mth.lerp(pt, p.xo, p.getX());
        double ry = Mth.lerp(pt, p.yo, p.getY());
        double rz = Mth.lerp(pt, p.zo, p.getZ());
        Vec3 grip = new Vec3(rx, ry + ridingGripUp, rz)
                .add(ridingRightDir.scale(ridingGripRight))
                .add(ridingFaceDir.scale(ridingGripFwd))
                .subtract(ridingFaceDir.scale(ridingConnBack));
        return CableMath.closestPointOnSegment(a, b, grip);
    }

    /**
     * Where a remotely-ridden connector sits: converge on the rider's wrist, rebuilding the
     * grip axes from the rider's yaw and position.
     */
    public static Vec3 remoteRiddenConnectorPos(Player rider, float riderYaw, Vec3 a, Vec3 b, float pt) {
        double rx = Mth.lerp(pt, rider.xo, rider.getX());
        double ry = Mth.lerp(pt, rider.yo, rider.getY());
        double rz = Mth.lerp(pt, rider.zo, rider.getZ());

        // Grip offsets must match the local ride state for the same cable orientation.
        Vec3 axis = b.subtract(a);
        // The orientation choice must match onClientTick's. A zero-length axis falls back to the
        // horizontal offsets.
        boolean vertical = axis.lengthSqr() > 1e-9 && Math.abs(axis.normalize().y) > VERTICAL_THRESHOLD;
        double gripUp    = vertical ? GRIP_UP_V      : GRIP_UP_H;
        double gripRight = vertical ? GRIP_RIGHT_V   : GRIP_RIGHT_H;
        double gripFwd   = vertical ? GRIP_FWD_V     : GRIP_FWD_H;
        double connBack  = vertical ? CONNECTOR_BACK_V : CONNECTOR_BACK_H;

        // Face direction from rider yaw (inverse of the local yaw formula).
        double yawRad = Math.toRadians(riderYaw);
        // This is the inverse of the local yaw formula: yaw 90 gives (-sin 90, 0, cos 90) = (-1,
        // 0, 0).
        Vec3 faceDir  = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
        Vec3 rightDir = new Vec3(-faceDir.z, 0, faceDir.x); // face × up

        // Grip = wrist position in world space.
        Vec3 grip = new Vec3(rx, ry + gripUp, rz)
                .add(rightDir.scale(gripRight))
                .add(faceDir.scale(gripFwd))
                .subtract(faceDir.scale(connBack));

        return CableMath.closestPointOnSegment(a, b, grip);
    }

    /** No fall damage while riding or for a moment after — you're on a rope, not in free fall. */
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        // Only the player who started the latest ride is protected, and only while riding or
        // during fallGrace.
        if (!(event.getEntity() instanceof Player p) || !p.getUUID().equals(ridingPlayerId)) return;
        if (riding != null || fallGrace > 0) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (riding != null) event.setCanceled(true); // hide the arm & item while on the rope
    }

    /** Outline the aimed connector's harness so you can see which one right-click will target. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (riding != null) return; // don't overlay the outline while on the rope
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        ConnectorEntity aimed = raycastConnector(mc);
        if (aimed == null) return;
        LaunchedPlungerEntity da = aimed.getAnchorA(), db = aimed.getAnchorB();
        if (da == null || db == null) return;

        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 a = CableMath.worldAttachRender(da, pt), b = CableMath.worldAttachRender(db, pt);
        Vec3 pos = a.add(b.subtract(a).scale(aimed.getT()));
        Vec3 cam = event.getCamera().getPosition();

        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffer.getBuffer(RenderType.lines());

        ps.pushPose();
        ps.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
        ps.mulPose(CableMath.orientation(b.subtract(a), aimed.getPlaceYaw()));
        ps.translate(0.0F, 0.3125F, 0.0F);
        for (float[] bx : CableMath.BOXES) {
            LevelRenderer.renderLineBox(ps, lines,
                    bx[0] / 16 - .5, bx[1] / 16 - .5, bx[2] / 16 - .5,
                    bx[3] / 16 - .5, bx[4] / 16 - .5, bx[5] / 16 - .5,
                    0.45f, 0.45f, 0.45f, 0.95f);
        }
        ps.popPose();
        // Flushes the line batch now, so the outline is drawn at this stage rather than with later
        // geometry.
        buffer.endBatch();
    }

    /* ---------------------------------------------------------------- */
    /*  Raycasts                                                         */
    /* ---------------------------------------------------------------- */

    private record CableHit(LaunchedPlungerEntity a, LaunchedPlungerEntity b, double t) {}

    private static CableHit raycastCable(Minecraft mc) {
        LocalPlayer player = mc.player;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        CableHit best = null;
        // Starting at RAY_THICKNESS means that only samples closer than 0.7 blocks to the cable
        // can ever produce a hit.
        double bestDist = RAY_THICKNESS;
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof LaunchedPlungerEntity dart) || !dart.isPlunged()) continue;
            LaunchedPlungerEntity other = dart.getOther();
            // Each cable is seen from both of its darts. Only the lower-id dart is kept, so every
            // pair is tested once and CableHit.a is always the lower id.
            if (other == null || !other.isPlunged() || dart.getId() > other.getId()) continue;
            Vec3 a = CableMath.worldAttach(dart);
            Vec3 b = CableMath.worldAttach(other);
            // 0.2-block steps out to ATTACH_REACH give 31 samples per cable, and the closest
            // sample across all cables wins.
            for (double t = 0.0; t <= ATTACH_REACH; t += 0.2) {
                Vec3 p = eye.add(look.scale(t));
                double param = CableMath.paramOnSegment(a, b, p);
                double d = a.add(b.subtract(a).scale(param)).distanceTo(p);
                if (d < bestDist) { bestDist = d; best = new CableHit(dart, other, param); }
            }
        }
        return best;
    }

    /**
     * Closest connector whose oriented model boxes the look-ray actually reaches, within reach.
     * The ray is tested against the boxes directly in model space.
     */
    private static ConnectorEntity raycastConnector(Minecraft mc) {
        LocalPlayer player = mc.player;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // oy must equal the 0.3125 lift applied in onRenderLevel, or the picked boxes and the
        // drawn outline drift apart.
        final float ox = 0, oy = 0.3125F, oz = 0;
        ConnectorEntity best = null;
        double bestT = Double.MAX_VALUE;
        for (ConnectorEntity ce : mc.level.getEntitiesOfClass(ConnectorEntity.class,
                player.getBoundingBox().inflate(ATTACH_REACH))) {
            LaunchedPlungerEntity da = ce.getAnchorA(), db = ce.getAnchorB();
            if (da == null || db == null) continue;
            Vec3 a = CableMath.worldAttach(da), b = CableMath.worldAttach(db);
            Vec3 pos = a.add(b.subtract(a).scale(ce.getT()));
            Quaternionf rot = CableMath.orientation(b.subtract(a), ce.getPlaceYaw());
            // Ray-march (along the world ray) until the point lies inside a model box.
            for (double t = 0; t <= ATTACH_REACH; t += 0.12) {
                // A connector already hit at distance bestT can only be replaced by one hit
                // earlier along the ray, so marching past bestT is skipped.
                if (t >= bestT) break;
                Vec3 w = eye.add(look.scale(t));
                Vector3f m = new Vector3f(
                        (float) (w.x - pos.x), (float) (w.y - pos.y), (float) (w.z - pos.z));
                // conjugate() changes the quaternion in place, so it works on a copy and rot stays
                // intact for the later steps. For a unit rotation the conjugate is its inverse.
                new Quaternionf(rot).conjugate().transform(m);
                // Bring the world point into the model's unit space by undoing the render steps in
                // reverse: remove the 0.3125 lift, add 0.5, then scale by 16. For example, a point
                // on the connector's origin becomes (0, -0.3125, 0), then (0.5, 0.1875, 0.5), then
                // (8, 3, 8). This must stay the inverse of the translate and bx/16 - .5 used when
                // drawing the outline.
                m.sub(ox, oy, oz).add(0.5f, 0.5f, 0.5f).mul(16.0f); // model-unit coords
                if (insideAnyBox(m)) { bestT = t; best = ce; break; }
            }
        }
        return best;
    }

    private static ConnectorEntity findConnector(Minecraft mc, int dartA, int dartB) {
        for (ConnectorEntity ce : mc.level.getEntitiesOfClass(ConnectorEntity.class,
                mc.player.getBoundingBox().inflate(64))) {
            LaunchedPlungerEntity da = ce.getAnchorA(), db = ce.getAnchorB();
            if (da == null || db == null) continue;
            if ((da.getId() == dartA && db.getId() == dartB)
                    || (da.getId() == dartB && db.getId() == dartA)) return ce;
        }
        return null;
    }

    private static boolean insideAnyBox(Vector3f m) {
        // 0.5 model units is 1/32 of a block on each side of every box.
        final float margin = 0.5f; // tolerance around each box, in model units
        for (float[] bx : CableMath.BOXES) {
            if (m.x >= bx[0] - margin && m.x <= bx[3] + margin
                    && m.y >= bx[1] - margin && m.y <= bx[4] + margin
                    && m.z >= bx[2] - margin && m.z <= bx[5] + margin) return true;
        }
        return false;
    }
}
