package com.telnotor.gancho.client;

import com.telnotor.gancho.AddonGanchoNet;
import com.telnotor.gancho.ConnectorEntity;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Client side of holding on to a hanging rider's hand.
 *
 * Right-click a player who is riding a {@link ConnectorEntity} to take hold of
 * their left hand. While held, the local player is pulled each tick to a spot
 * below that hand, and other held players are snapped there as well. Jump or
 * sneak lets go.
 */
@EventBusSubscriber(modid = "addon_gancho", value = Dist.CLIENT)
public final class HandHoldHandler {
    /** Fraction of the gap to the target feet position closed each tick. */
    private static final double SNAP = 0.5;
    /** Speed cap for the pull towards the hand. */
    private static final double MAX_SPEED = 2.5;
    /** Letting go happens once the held player is farther than this from the target position. */
    private static final double DROP_RANGE = 4.0;

    /**
     * UUID of the player the local player is holding on to, or null while holding no one.
     */
    private static UUID carriedTarget = null;
    /**
     * Ticks left before another grab is accepted; set on each grab and counted down every client
     * tick.
     */
    private static int grabCooldown = 0;
    /** Ticks to keep cancelling fall damage after letting go. */
    private static int fallGrace = 0;

    private HandHoldHandler() {}

    public static boolean isCarried() {
        return carriedTarget != null;
    }

    /** Right-click a hanging rider to take hold of their hand. */
    @SubscribeEvent
    public static void onInteractPlayer(PlayerInteractEvent.EntityInteract event) {
        // The interact event fires once per hand, so keeping only the main hand makes one click
        // give one grab.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getLevel().isClientSide)) return;
        if (!(event.getTarget() instanceof Player target)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || target == mc.player) return;
        // Only one hold at a time, and none until the cooldown from the last grab has run out.
        if (carriedTarget != null || grabCooldown > 0) return;

        // Only players riding a connector can be held on to.
        if (!isHangingRider(target, mc.level)) return;

        carriedTarget = target.getUUID();
        grabCooldown = 10;
        AddonGanchoNet.sendGrabHand(target.getId());
        // Cancelling with SUCCESS stops the normal player interaction for this click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Both counters run down before the early return, so they also expire while paused or with
        // no level.
        if (grabCooldown > 0) grabCooldown--;
        if (fallGrace > 0) fallGrace--;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.isPaused()) return;

        // Snap every other held player below their carrier's hand.
        for (Map.Entry<UUID, UUID> e : AddonGanchoNet.HAND_LINKS.entrySet()) {
            // The local player is moved by velocity instead of being placed directly, see below.
            if (e.getKey().equals(mc.player.getUUID())) continue; // the local player is handled below
            Player carried = findPlayer(mc.level, e.getKey());
            Player carrier = findPlayer(mc.level, e.getValue());
            if (carried == null || carrier == null || carried == carrier) continue;
            if (!isHangingRider(carrier, mc.level)) continue;
            CarryPose cp = carryPose(carrier, mc.level);
            // The old position is set to the point before the snap, so interpolation starts from
            // where the player was this tick.
            carried.xOld = carried.getX(); carried.yOld = carried.getY(); carried.zOld = carried.getZ();
            carried.setPos(cp.feet().x, cp.feet().y, cp.feet().z);
            carried.setDeltaMovement(Vec3.ZERO);
            // Zero velocity and fall distance keep the snapped player from drifting or building up
            // a fall between ticks.
            carried.fallDistance = 0f;
        }

        if (carriedTarget == null) return;

        LocalPlayer lp = mc.player;
        Player target = findPlayer(mc.level, carriedTarget);
        // Letting go also happens when the held player is gone or no longer riding a connector.
        if (target == null || !isHangingRider(target, mc.level)) { release(); return; }

        // Jump lets go: a short hop forward, or with Ctrl a launch along the view.
        if (mc.options.keyJump.isDown()) {
            Vec3 look = lp.getLookAngle();
            if (Screen.hasControlDown()) {
                lp.setDeltaMovement(look.scale(LAUNCH_FAR));
            } else {
                Vec3 horiz = new Vec3(look.x, 0, look.z);
                // Looking almost straight up or down leaves a near-zero horizontal part that
                // cannot be normalized, so the hop goes towards +Z instead.
                if (horiz.lengthSqr() < 1.0e-6) horiz = new Vec3(0, 0, 1);
                else horiz = horiz.normalize();
                lp.setDeltaMovement(horiz.scale(HOP_FWD).add(0, HOP_UP, 0));
            }
            lp.hurtMarked = true;
            release();
            return;
        }
        // Sneaking lets go.
        if (lp.isShiftKeyDown()) { release(); return; }

        CarryPose cp = carryPose(target, mc.level);
        // Setting both the current and previous body yaw stops the body from turning between
        // frames.
        lp.yBodyRot = cp.yaw();
        lp.yBodyRotO = cp.yaw();

        // Squared distances avoid a square root: 4 blocks is compared as 16.
        if (lp.position().distanceToSqr(cp.feet()) > DROP_RANGE * DROP_RANGE) { release(); return; }

        // Pull towards the target feet position, carrying along the carrier's own movement.
        Vec3 aVel = target.position().subtract(new Vec3(target.xOld, target.yOld, target.zOld));
        // Half the gap plus the carrier's last-tick motion: a 2-block gap with the carrier moving
        // 0.1 gives a 1.1-block step.
        Vec3 desired = cp.feet().subtract(lp.position()).scale(SNAP).add(aVel);
        double len = desired.length();
        // Scales the length down to the cap and keeps the direction: a length of 5 becomes 2.5.
        if (len > MAX_SPEED) desired = desired.scale(MAX_SPEED / len);

        lp.setDeltaMovement(desired);
        // Reset every tick so a long hold never builds up fall damage.
        lp.fallDistance = 0f;
        lp.hurtMarked = true;
    }

    /** Forward speed of the hop when letting go with jump. */
    private static final double HOP_FWD = 0.45;
    /** Upward speed of the hop when letting go with jump. */
    private static final double HOP_UP = 0.42;
    /** Launch speed along the look direction when letting go with Ctrl + jump. */
    private static final double LAUNCH_FAR = 1.2;

    /** Render-time: move another held player's model below their carrier's hand. */
    @SubscribeEvent
    public static void onRenderCarried(RenderPlayerEvent.Pre event) {
        Player carried = event.getEntity();
        Minecraft mc = Minecraft.getInstance();
        // The local player is placed by the per-tick pull, not at render time.
        if (mc.level == null || carried == mc.player) return;
        UUID carrierId = AddonGanchoNet.HAND_LINKS.get(carried.getUUID());
        if (carrierId == null) return;
        Player carrier = findPlayer(mc.level, carrierId);
        if (carrier == null || carrier == carried || !isHangingRider(carrier, mc.level)) return;

        float pt = event.getPartialTick();
        double baseX = Mth.lerp(pt, carried.xOld, carried.getX());
        double baseY = Mth.lerp(pt, carried.yOld, carried.getY());
        double baseZ = Mth.lerp(pt, carried.zOld, carried.getZ());
        Vec3 feet = carryFeet(carrier, mc.level, pt);
        // Shifts the model by the gap between its own interpolated position and the interpolated
        // target, so it is drawn below the hand wherever the entity really is.
        event.getPoseStack().translate(feet.x - baseX, feet.y - baseY, feet.z - baseZ);
        float yaw = riderYaw(carrier, mc.level);
        carried.yBodyRot = yaw;
        carried.yBodyRotO = yaw;
    }

    /** Render-time: turn another rider's body to their connector's rider yaw. */
    @SubscribeEvent
    public static void onRenderRider(RenderPlayerEvent.Pre event) {
        Player rider = event.getEntity();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || rider == mc.player) return;
        ConnectorEntity connector = ridingConnector(rider, mc.level);
        if (connector == null) return;
        float yaw = connector.getRiderYaw();
        rider.yBodyRot = yaw;
        rider.yBodyRotO = yaw;
    }

    /**
     * Feet position of a held player below the carrier's left hand, using the
     * carrier's position interpolated to the given partial tick. Used for rendering;
     * {@link #carryPose} gives the same point for the per-tick movement.
     */
    private static Vec3 carryFeet(Player carrier, Level level, float pt) {
        // Interpolated carrier position; at partial tick 1 this gives the same point as carryPose.
        double cx = Mth.lerp(pt, carrier.xOld, carrier.getX());
        double cy = Mth.lerp(pt, carrier.yOld, carrier.getY());
        double cz = Mth.lerp(pt, carrier.zOld, carrier.getZ());
        float yaw = riderYaw(carrier, level);
        double yRad = Math.toRadians(yaw);
        Vec3 forward = new Vec3(-Math.sin(yRad), 0, Math.cos(yRad));
        // Left and right are the forward vector turned a quarter each way; at yaw 0 forward is +Z,
        // left +X, right -X.
        Vec3 left = new Vec3(forward.z, 0, -forward.x);
        Vec3 right = new Vec3(-forward.z, 0, forward.x);
        // Hand = carrier's left-hand point; the grab offset places the held player's feet below it.
        Vec3 hand = new Vec3(cx, cy, cz).add(0, HAND_UP_A, 0)
                .add(left.scale(HAND_SIDE_A)).add(forward.scale(HAND_FWD_A));
        Vec3 grab = new Vec3(0, GRAB_UP_B, 0).add(forward.scale(GRAB_FWD_B)).add(right.scale(GRAB_SIDE_B));
        // Example at yaw 0 with the carrier at the origin: hand (0.40, 0.70, 0), grab (0, 1.90,
        // 0.25), feet (0.40, -1.20, -0.25).
        return hand.subtract(grab);
    }

    private record CarryPose(Vec3 feet, float yaw) {}

    /** Feet position below the carrier's left hand, plus the carrier's yaw. */
    private static CarryPose carryPose(Player carrier, Level level) {
        Vec3 hand = leftHandPos(carrier, level);
        float yaw = riderYaw(carrier, level);
        double rad = Math.toRadians(yaw);
        Vec3 fwd = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        Vec3 grab = new Vec3(0, GRAB_UP_B, 0).add(fwd.scale(GRAB_FWD_B)).add(right.scale(GRAB_SIDE_B));
        return new CarryPose(hand.subtract(grab), yaw);
    }

    private static void release() {
        carriedTarget = null;
        // Short grace window so the landing after letting go does no fall damage.
        fallGrace = 20;
        // Local state is cleared before the server is told.
        AddonGanchoNet.sendReleaseHand();
    }

    /** Cancel the local player's fall damage while held or shortly after letting go. */
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Matched by UUID, so any entity object with the local player's UUID is covered.
        if (mc.player != null && event.getEntity().getUUID().equals(mc.player.getUUID())
                && (carriedTarget != null || fallGrace > 0)) {
            event.setCanceled(true);
        }
    }

    /** Left-hand offset to the side of the body. */
    private static final double HAND_SIDE_A = 0.40;
    /** Left-hand offset forward from the body. */
    private static final double HAND_FWD_A = 0.0;
    /** Left-hand height above the feet. */
    private static final double HAND_UP_A = 0.70;
    /** Height of the held player's grabbing hand above their own feet. */
    private static final double GRAB_UP_B = 1.90;
    /**
     * Shift of the grab point along the carrier's forward direction; the feet end up this far
     * behind the hand.
     */
    private static final double GRAB_FWD_B = 0.25;
    /**
     * Shift of the grab point to the carrier's right.
     */
    private static final double GRAB_SIDE_B = 0.0;

    /** World position of the rider's left hand, turned by their rider yaw. */
    public static Vec3 leftHandPos(Player rider, Level level) {
        float yaw = riderYaw(rider, level);
        double rad = Math.toRadians(yaw);
        Vec3 forward = new Vec3(-Math.sin(rad), 0.0, Math.cos(rad));
        Vec3 left = new Vec3(forward.z, 0.0, -forward.x);
        // Uses the current position without interpolation, so this is the point at the end of the
        // tick.
        return rider.position()
                .add(0.0, HAND_UP_A, 0.0)
                .add(left.scale(HAND_SIDE_A))
                .add(forward.scale(HAND_FWD_A));
    }

    /**
     * Yaw of the connector the rider is on, or {@code rider.yBodyRot} when they
     * are not riding one.
     */
    private static float riderYaw(Player rider, Level level) {
        ConnectorEntity ce = ridingConnector(rider, level);
        // Falls back to the body yaw for a player not on a connector.
        return ce != null ? ce.getRiderYaw() : rider.yBodyRot;
    }

    /** True if {@code rider} is riding a nearby {@link ConnectorEntity}. */
    public static boolean isHangingRider(Player rider, Level level) {
        return ridingConnector(rider, level) != null;
    }

    private static ConnectorEntity ridingConnector(Player rider, Level level) {
        UUID id = rider.getUUID();
        // Only connectors within 8 blocks of the rider's box are searched; a rider whose connector
        // is farther counts as not hanging. Every call scans again, and one tick makes several
        // calls per player.
        for (ConnectorEntity ce : level.getEntitiesOfClass(ConnectorEntity.class,
                rider.getBoundingBox().inflate(8.0))) {
            // Connectors with no rider never match, since a player's UUID is never null.
            if (id.equals(ce.getRiderUuid())) return ce;
        }
        return null;
    }

    private static Player findPlayer(Level level, UUID uuid) {
        // Null when the player is not loaded in this level.
        return level.getPlayerByUUID(uuid);
    }
}
