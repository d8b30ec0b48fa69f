package com.telnotor.gancho.client;

import com.telnotor.gancho.AddonGanchoNet;
import com.telnotor.gancho.TestDartAccess;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/**
 * Client-side swing physics for the local player's main and off-hand hooks, plus the rope chains
 * of other players' hooks for rendering.
 */
@EventBusSubscriber(modid = "addon_gancho", value = Dist.CLIENT)
public final class SwingHookHandler {
    private SwingHookHandler() {}

    /** Per-hook (main / off-hand) swing state. */
    private static final class Ctx {
        SwingRope rope;
        /**
         * -1 marks the length as unmeasured. computePivotEff takes the taut length on the first
         * plunged tick and only reels it after that.
         */
        double ropeLength = -1;
        List<Vec3> segments;
        List<Vec3> prevSegments; // previous tick's world chain, for sub-tick interpolation

        void reset() {
            rope = null;
            ropeLength = -1;
            segments = null;
            prevSegments = null;
        }
    }

    private static final Ctx mainCtx = new Ctx();
    private static final Ctx offCtx = new Ctx();
    private static int curMainId = -1;
    private static int curOffId = -1;

    private static boolean swinging = false;
    private static double lastSwingSpeed = 0;
    private static int stillTicks = 0;
    /**
     * Settling rule: once the swing speed stays under 0.18 with no movement keys for more than 12
     * ticks in a row, velocity is scaled by 0.55 every tick. The dual path uses 0.25 instead.
     */
    private static final double SETTLE_SPEED = 0.18;
    private static final int SETTLE_TICKS = 12;
    private static final double SETTLE_FACTOR = 0.55;

    // Edge-detect input + transient pressed flag.
    private static boolean wasJump = false;
    private static boolean wasOnGround = false;
    private static int pressedGrace = 0;
    private static int fallGrace = 0;
    private static int detachGrace = 0; // ticks to stay out of the swing after a jump-release
    private static boolean wasSwinging = false; // was swinging last tick (to detect a hook-break)
    private static int jumpRise = 0; // ticks after a ground jump; blocks re-constraint so we can rise
    private static int groundGrace = 0; // ticks since last on ground; a forgiving jump window
    // Gravity applied along the swing arc each tick.
    private static final double SWING_GRAVITY = 0.22;
    /**
     * Multiplied into the velocity on every constrained tick, in both the single and dual paths.
     */
    private static final double DRAG_COMP = 1.0934065934065933;
    private static final double MAX_SWING = 4.0; // hard cap on swing speed
    private static final double MAX_ACCEL = 0.4; // cap on swing speed gain per tick
    private static final double LAUNCH_NEAR = 0.85; // jump-release impulse
    private static final double LAUNCH_FAR = 1.5; // jump-release impulse with Ctrl held
    private static final double RETRACT_BOOST = 0.5;
    /**
     * Caps the length of the combined vector. For example, momentum (5,0,0) plus a look impulse of
     * 1.5 gives up to 6.5, which is scaled back to 6.
     */
    private static final double LAUNCH_MAX = 6.0; // hard cap on any jump launch
    private static final double REEL_STEP = 0.6;
    private static final double REEL_SPEED = 0.5; // reel rate while shift is held (blocks/tick)
    /**
     * Reeling out can never leave the stored length more than 1.5 past the current taut length.
     */
    private static final double DESCENT_SLACK = 1.5;
    /**
     * Reeling in stops 2 blocks past the wrapped path to the anchor.
     */
    private static final double MIN_FREE = 2.0;
    private static final double MAX_ROPE = 64.0;
    private static final double MAX_PULL = 1.0;
    /**
     * In the dual solver each line may exceed its free length by 0.3 before it is pulled back.
     */
    private static final double DUAL_SLACK = 0.3;
    /**
     * Ticks after a horizontal collision that still count as being against a wall for the pinned
     * check.
     */
    private static final int PRESSED_GRACE = 6;

    /**
     * Wrap-point chain for hook {@code id}, interpolated between the last two ticks. Uses the local
     * swing state for our own tracked hooks and falls back to the remote chain for any other hook.
     */
    public static List<Vec3> wrapPoints(int hookId, float partialTicks) {
        Ctx ctx = null;
        if (hookId == curMainId) ctx = mainCtx;
        else if (hookId == curOffId) ctx = offCtx;
        if (ctx == null) {
            return interpChain(REMOTE_WRAPS_PREV.get(hookId), REMOTE_WRAPS.get(hookId), partialTicks);
        }
        return interpChain(ctx.prevSegments, ctx.segments, partialTicks);
    }

    /**
     * Points are paired by index, so lerping is only done when both chains have the same size.
     * After a wrap point is added or removed, the current list itself is returned, not a copy.
     */
    private static List<Vec3> interpChain(List<Vec3> prev, List<Vec3> cur, float partialTicks) {
        if (cur == null) return Collections.emptyList();
        if (prev != null && prev.size() == cur.size()) {
            List<Vec3> out = new ArrayList<>(cur.size());
            for (int i = 0; i < cur.size(); i++) out.add(prev.get(i).lerp(cur.get(i), partialTicks));
            return out;
        }
        return cur;
    }

    public static ClientSubLevel currentSub() {
        return null;
    }

    /** Effective pin point + free length for one hook this tick (shared by the single/dual solvers). */
    private static final class PivotEff {
        final Vec3 pivot;
        final double eff;
        PivotEff(Vec3 pivot, double eff) { this.pivot = pivot; this.eff = eff; }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The early return comes before any counter changes, so grace windows do not run down
        // while paused.
        if (player == null || mc.level == null || mc.isPaused()) return;

        if (fallGrace > 0) fallGrace--;
        if (jumpRise > 0) jumpRise--;
        boolean prevOnGround = wasOnGround;
        wasOnGround = player.onGround();
        // Counts 3, 2, 1 over the first airborne ticks, so a ground jump is still accepted 3 ticks
        // after leaving the floor. During that window the rope jump-release is blocked.
        if (player.onGround()) groundGrace = 4; // refresh the forgiving jump window while grounded
        else if (groundGrace > 0) groundGrace--;
        if (player.horizontalCollision) pressedGrace = PRESSED_GRACE;
        else if (pressedGrace > 0) pressedGrace--;

        boolean jump = mc.options.keyJump.isDown();
        // Rising edge only: holding jump fires once.
        boolean jumpPressed = jump && !wasJump;
        wasJump = jump;

        // Just released: stay out of the swing and drop all hook state for a few ticks.
        if (detachGrace > 0) {
            detachGrace--;
            swinging = false;
            mainCtx.reset(); offCtx.reset(); curMainId = -1; curOffId = -1;
            return;
        }

        // Resolve the main and off-hand hooks (null if missing, removed or not a swing dart).
        LaunchedPlungerEntity mainHook = resolve(mc, AddonGanchoNet.MAINHOOK_ID);
        LaunchedPlungerEntity offHook = resolve(mc, AddonGanchoNet.OFFHOOK_ID);
        curMainId = mainHook != null ? mainHook.getId() : -1;
        curOffId = offHook != null ? offHook.getId() : -1;
        // Refresh other players' rope chains every tick.
        updateRemoteWraps(player, mc.level);
        // Must shift before processFlight and computePivotEff overwrite segments this tick.
        mainCtx.prevSegments = mainCtx.segments;
        offCtx.prevSegments = offCtx.segments;

        // Claim ownership of the tracked hooks for the local player.
        if (mainHook != null && mainHook.getOwner() != player) mainHook.setOwner(player);
        if (offHook != null && offHook.getOwner() != player) offHook.setOwner(player);

        // Drop ship-rope snapshots for hooks we no longer track.
        AddonGanchoNet.SHIP_ROPES.keySet().removeIf(id -> id != curMainId && id != curOffId);

        // Drop stale per-hook rope state for a hook that is gone.
        if (mainHook == null) mainCtx.reset();
        if (offHook == null) offCtx.reset();
        if (mainHook == null && offHook == null) {
            // If we were just swinging and the hooks are gone, carry the momentum with a small nudge
            // along the look direction and a fall grace. onLivingFall cancels the fall damage.
            if (wasSwinging && detachGrace <= 0) {
                Vec3 mom = player.getDeltaMovement();
                // 0.04 is a squared speed: only momentum above 0.2 blocks/tick gets the boost.
                if (mom.lengthSqr() > 0.04) {
                    Vec3 launch = mom.add(player.getLookAngle().normalize().scale(RETRACT_BOOST));
                    if (launch.lengthSqr() > LAUNCH_MAX * LAUNCH_MAX) launch = launch.normalize().scale(LAUNCH_MAX);
                    player.setDeltaMovement(launch);
                    player.hurtMarked = true;
                    // onLivingFall cancels fall damage for these 25 ticks.
                    fallGrace = 25;
                }
            }
            wasSwinging = false;
            swinging = false;
            return;
        }

        Level level = player.level();
        double bodyOff = player.getBbHeight() * 0.5; // swing on the BODY (torso), not the feet
        Vec3 pposWorld = player.position().add(0, bodyOff, 0);

        // A hook is in play this tick; swing is alive only when at least one is plunged.
        boolean mainP = mainHook != null && mainHook.isPlunged();
        boolean offP = offHook != null && offHook.isPlunged();
        swinging = mainP || offP;
        wasSwinging = swinging;
        if (swinging) player.resetFallDistance(); // swinging builds no vanilla fall damage

        // Ground-jump = a small hop from near standstill on the floor.
        boolean horizLow = player.getDeltaMovement().horizontalDistanceSqr() < 0.04;
        boolean groundJump = jumpPressed && swinging && groundGrace > 0 && horizLow;
        if (groundJump) {
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(v.x, Math.max(v.y, 0.42), v.z); // small vanilla hop
            player.hurtMarked = true;
            // For 6 ticks this blocks both the hook constraint and the rope jump-release below.
            jumpRise = 6; // let it carry upward; don't re-clamp to the hook link
        } else if (jumpRise <= 0 && jumpPressed && swinging && groundGrace <= 0) {
            // Jump-release off the rope (NOT on the floor)
            double power = Screen.hasControlDown() ? LAUNCH_FAR : LAUNCH_NEAR;
            // Both hooks plunged: for example, with Ctrl held 1.5 becomes 1.875, still subject to
            // LAUNCH_MAX.
            if (mainP && offP) power *= 1.25;
            Vec3 launch = player.getDeltaMovement().add(player.getLookAngle().normalize().scale(power));
            if (launch.lengthSqr() > LAUNCH_MAX * LAUNCH_MAX) launch = launch.normalize().scale(LAUNCH_MAX);
            player.setDeltaMovement(launch);
            player.hurtMarked = true;
            fallGrace = 25;
            // Tell the server to end the swing for both hooks.
            if (AddonGanchoNet.MAINHOOK_ID >= 0)
                AddonGanchoNet.sendDetachSwing(AddonGanchoNet.MAINHOOK_ID);
            if (AddonGanchoNet.OFFHOOK_ID >= 0)
                AddonGanchoNet.sendDetachSwing(AddonGanchoNet.OFFHOOK_ID);
            // Takes effect from the next tick; resetAll clears the rest of the state now.
            detachGrace = 8;
            resetAll();
            return;
        }

        // Hooks not yet plunged: track their rope and handle the manual reel.
        if (mainHook != null && !mainP) processFlight(mc, level, mainHook, mainCtx, pposWorld);
        if (offHook != null && !offP) processFlight(mc, level, offHook, offCtx, pposWorld);

        // Constraint + momentum. While rising after a ground jump, don't clamp to the hook link at all.
        boolean applyConstraint = jumpRise <= 0;
        if (mainP && offP) {
            // Both are computed even when the constraint is skipped, because computePivotEff
            // advances the rope and sends reel requests.
            PivotEff a = computePivotEff(mc, player, level, mainHook, mainCtx, pposWorld);
            PivotEff b = computePivotEff(mc, player, level, offHook, offCtx, pposWorld);
            // If one hook returns null (non-finite or too far), the other hook swings alone.
            if (applyConstraint && a != null && b != null) dualConstraint(mc, player, bodyOff, a, b);
            else if (applyConstraint && a != null) singleConstraint(mc, player, bodyOff, prevOnGround, a);
            else if (applyConstraint && b != null) singleConstraint(mc, player, bodyOff, prevOnGround, b);
        } else if (mainP) {
            PivotEff a = computePivotEff(mc, player, level, mainHook, mainCtx, pposWorld);
            if (applyConstraint && a != null) singleConstraint(mc, player, bodyOff, prevOnGround, a);
        } else if (offP) {
            PivotEff a = computePivotEff(mc, player, level, offHook, offCtx, pposWorld);
            if (applyConstraint && a != null) singleConstraint(mc, player, bodyOff, prevOnGround, a);
        }

        // Send the locally computed wrap chain to the server for world (non-ship) hooks.
        if (curMainId >= 0 && mainHook != null && mainCtx.segments != null && mainCtx.segments.size() >= 2
                && !shipSyncValid(mainHook)) {
            AddonGanchoNet.sendOwnerWrap(curMainId, mainCtx.segments);
        }
        if (curOffId >= 0 && offHook != null && offCtx.segments != null && offCtx.segments.size() >= 2
                && !shipSyncValid(offHook)) {
            AddonGanchoNet.sendOwnerWrap(curOffId, offCtx.segments);
        }
    }

    /** One unplunged hook's step: rope chain (local or ship-synced) plus the manual reel request. */
    private static void processFlight(Minecraft mc, Level level, LaunchedPlungerEntity hook, Ctx ctx, Vec3 ppos) {
        boolean shipSync = shipSyncValid(hook);
        Vec3 anchor = CableMath.worldAttach(hook);
        // 1.0e8 is squared: anchors more than 10,000 blocks away, or non-finite ones, are ignored.
        // Ship hooks skip this check because their chain is synced.
        if (!shipSync && (!finite(anchor) || !finite(ppos) || anchor.distanceToSqr(ppos) > 1.0e8)) return;
        if (ctx.rope == null) ctx.rope = new SwingRope(level, anchor, ppos);
        // Reset on every flight tick, so the length is measured on the first tick after plunging.
        ctx.ropeLength = -1; // re-measure the rope length once the hook plunges
        if (shipSync) {
            ctx.segments = shipSegs(hook);
        } else {
            // The length passed is far above MAX_ROPE (64), so only the wrapping is tracked in
            // flight.
            ctx.rope.update(anchor, ppos, 1000);
            if (ctx.rope.segments.size() == 2) ctx.rope.seedWrap(anchor, ppos);
            ctx.segments = ctx.rope.segments;
        }
        // Reel request toward the first wrap point past the anchor.
        List<Vec3> segs = ctx.segments;
        if (segs != null && segs.size() >= 2) {
            Vec3 pivotW = segs.get(1);
            if (finite(pivotW)) {
                double cur = anchor.distanceTo(pivotW);
                double target = cur;
                // Shift+back shortens the free length by one step.
                boolean manualReel = mc.options.keyShift.isDown() && mc.options.keyDown.isDown();
                if (manualReel) target = cur - REEL_STEP;
                // Keep the free length plus the wrapped path within the maximum rope length.
                if (segs.size() > 2) {
                    double pathToPivot = 0.0;
                    // Sums the chain from index 1 to the end. For anchor, p1, p2, player this is
                    // p1→p2→player, and the target becomes at most 64 minus that.
                    for (int i = 1; i < segs.size() - 1; i++) pathToPivot += segs.get(i).distanceTo(segs.get(i + 1));
                    target = Math.min(target, MAX_ROPE - pathToPivot);
                }
                // A request is sent only when the target shrank by more than 0.001. The free
                // length sent is never below 0.5.
                if (target < cur - 1.0e-3) {
                    double freeLen = Math.max(0.5, target);
                    AddonGanchoNet.sendReelHook(hook.getId(),
                            pivotW.x, pivotW.y, pivotW.z, freeLen, manualReel);
                }
            }
        }
    }

    /** Per-hook effective pin point + free length THIS tick (state-advancing, shared by single/dual). */
    private static PivotEff computePivotEff(Minecraft mc, LocalPlayer player, Level level,
                                            LaunchedPlungerEntity hook, Ctx ctx, Vec3 ppos) {
        boolean onShip = shipSyncValid(hook);
        Vec3 anchor = CableMath.worldAttach(hook);
        if (!onShip && (!finite(anchor) || !finite(ppos) || anchor.distanceToSqr(ppos) > 1.0e8)) return null;
        if (ctx.rope == null) ctx.rope = new SwingRope(level, anchor, ppos);
        // Shift+forward reels in, shift+back reels out.
        boolean shiftUp = mc.options.keyShift.isDown() && mc.options.keyUp.isDown();
        boolean shiftDown = mc.options.keyShift.isDown() && mc.options.keyDown.isDown();

        if (onShip) {
            // Ship hook: pin at the second-to-last node of the synced chain; the free length is the
            // synced rope length minus the path up to that node. Reel requests go to the server.
            List<Vec3> segs = shipSegs(hook);
            ctx.segments = segs;
            // The synced chain has at least two points, so size - 2 is at least 0. For a 3-point
            // chain the pivot is index 1 and used is |s0 - s1|.
            Vec3 pivot = segs.get(segs.size() - 2);
            double used = 0.0;
            for (int i = 0; i < segs.size() - 2; i++) used += segs.get(i).distanceTo(segs.get(i + 1));
            double eff = Math.max(0.5, shipLen(hook) - used);
            // On a ship, reeling out is requested only while airborne.
            int dir = shiftUp ? -1 : (shiftDown && !player.onGround() ? 1 : 0);
            if (dir != 0) AddonGanchoNet.sendSwingReel(dir);
            return new PivotEff(pivot, eff);
        }

        if (ctx.ropeLength < 0) {
            ctx.rope.update(anchor, ppos, 1000);
            // Taut length: the wrapped path to the anchor plus the straight distance from the
            // pivot to the body.
            ctx.ropeLength = ctx.rope.getDistToAnchor() + ctx.rope.closest().distanceTo(ppos);
        } else {
            if (shiftUp) ctx.ropeLength -= REEL_SPEED;
            if (shiftDown) ctx.ropeLength += REEL_SPEED;
            if (shiftUp || shiftDown) {
                // Clamped to [distToAnchor + 2, 64] first, and the taut cap is applied last, so
                // the cap wins. For example, with distToAnchor 10, taut 14 and length 20, the
                // result is 15.5.
                double minLen = ctx.rope.getDistToAnchor() + MIN_FREE;
                ctx.ropeLength = Math.max(minLen, Math.min(MAX_ROPE, ctx.ropeLength));
                double tautLen = ctx.rope.getDistToAnchor() + ctx.rope.closest().distanceTo(ppos);
                ctx.ropeLength = Math.min(ctx.ropeLength, tautLen + DESCENT_SLACK);
            }
            ctx.rope.update(anchor, ppos, ctx.ropeLength);
        }
        ctx.segments = ctx.rope.segments;
        return new PivotEff(ctx.rope.closest(),
                Math.max(0.5, ctx.ropeLength - ctx.rope.getDistToAnchor()));
    }

    /** Single-hook swing constraint. */
    private static void singleConstraint(Minecraft mc, LocalPlayer player, double bodyOff,
                                         boolean prevOnGround, PivotEff pe) {
        Vec3 pivot = pe.pivot;
        double eff = pe.eff;
        Vec3 pposWorld = player.position().add(0, bodyOff, 0);
        Vec3 toPlayer = pposWorld.subtract(pivot);
        double dist = toPlayer.length();
        // Avoids dividing by a near-zero length when normalising.
        if (dist < 0.0001) return;

        boolean pivotAbove = pivot.y - pposWorld.y > 1.0;
        // On the ground with the pivot not more than 1 block above, no constraint is applied.
        // Recording the speed means the acceleration cap starts from walking speed.
        if (player.onGround() && !pivotAbove) {
            lastSwingSpeed = player.getDeltaMovement().horizontalDistance();
            return;
        }

        // Reeling out on or just off the ground: damp horizontal motion and stop any upward motion.
        boolean reelingOut = mc.options.keyShift.isDown() && mc.options.keyDown.isDown();
        // prevOnGround also covers the first airborne tick.
        if (reelingOut && (player.onGround() || prevOnGround)) {
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(v.x * 0.6, Math.min(0, v.y), v.z * 0.6);
            player.hurtMarked = true;
            lastSwingSpeed = 0;
            return;
        }

        // Reeling out with slack: keep the tangential motion and push outward along the rope.
        if (reelingOut && !player.horizontalCollision && dist < eff - 0.05) {
            Vec3 dir = toPlayer.scale(1.0 / dist);
            Vec3 vel = player.getDeltaMovement();
            Vec3 tangential = vel.subtract(dir.scale(vel.dot(dir)));
            // REEL_SPEED here is an outward speed of 0.5 blocks/tick.
            vel = tangential.add(dir.scale(REEL_SPEED)).scale(DRAG_COMP);
            player.setDeltaMovement(vel);
            player.hurtMarked = true;
            lastSwingSpeed = tangential.length();
            return;
        }

        if (dist > eff) {
            Vec3 dir = toPlayer.scale(1.0 / dist);
            boolean moveInput = mc.options.keyUp.isDown() || mc.options.keyDown.isDown()
                    || mc.options.keyLeft.isDown() || mc.options.keyRight.isDown()
                    || mc.options.keyJump.isDown();
            // Pinned means a wall contact within the last 6 ticks, no movement keys, and a free
            // length of at most 3.
            boolean pinned = (player.horizontalCollision || pressedGrace > 0) && !moveInput && eff <= 3.0;
            if (pinned) {
                // Against a wall & idle: ease toward the free-length sphere and stop all motion.
                double targetDist = Math.max(eff, dist - MAX_PULL);
                Vec3 target = pivot.add(dir.scale(targetDist)).subtract(0, bodyOff, 0);
                // Moves a quarter of the remaining gap each tick.
                Vec3 step = target.subtract(player.position()).scale(0.25);
                player.move(MoverType.SELF, step);
                player.setDeltaMovement(Vec3.ZERO);
                player.hurtMarked = true;
                lastSwingSpeed = 0;
                return;
            }
            // Pull back toward the free-length sphere around the pivot (at most MAX_PULL per tick).
            double targetDist = Math.max(eff, dist - MAX_PULL);
            Vec3 onSphere = pivot.add(dir.scale(targetDist));
            Vec3 feet = onSphere.subtract(0, bodyOff, 0);
            player.move(MoverType.SELF, feet.subtract(player.position()));

            // Swing dynamics on the body: drag (counteracted) + gravity along the arc + speed clamp.
            Vec3 vel = player.getDeltaMovement();
            // Drops the radial part, leaving only the velocity tangent to the sphere.
            vel = vel.subtract(dir.scale(vel.dot(dir)));
            vel = vel.scale(DRAG_COMP);
            Vec3 grav = new Vec3(0, -SWING_GRAVITY, 0);
            // Only the tangential part of gravity is kept.
            grav = grav.subtract(dir.scale(grav.dot(dir)));
            vel = vel.add(grav);
            double speed = vel.length();
            // The acceleration cap is applied before the absolute cap. For example, a last speed
            // of 1.0 allows at most 1.4 this tick.
            if (speed > lastSwingSpeed + MAX_ACCEL) {
                speed = lastSwingSpeed + MAX_ACCEL;
                vel = vel.normalize().scale(speed);
            }
            if (speed > MAX_SWING) {
                speed = MAX_SWING;
                vel = vel.normalize().scale(MAX_SWING);
            }
            lastSwingSpeed = speed;

            // stillTicks is shared with the dual path, so settling carries over between the two.
            if (speed < SETTLE_SPEED && !moveInput) stillTicks++;
            else stillTicks = 0;
            if (stillTicks > SETTLE_TICKS) {
                vel = vel.scale(SETTLE_FACTOR);
                lastSwingSpeed = vel.length();
            }
            player.setDeltaMovement(vel);
            player.hurtMarked = true;
        } else {
            lastSwingSpeed = player.getDeltaMovement().length();
        }
    }

    /** Dual-hook path: keeps the player within both lines plus a shared slack, removes the outward
     *  velocity over each taut line, and lets shift+back pull down while airborne. */
    private static void dualConstraint(Minecraft mc, LocalPlayer player, double bodyOff,
                                       PivotEff a, PivotEff b) {
        PivotEff[] both = {a, b};
        // Read before this tick updates stillTicks, so it reflects the previous ticks.
        boolean settling = stillTicks > SETTLE_TICKS;

        // Positional fix: pull back whatever is over each line's free length plus the shared slack;
        // halved while settling.
        Vec3 ppos0 = player.position().add(0, bodyOff, 0);
        Vec3 totalPull = Vec3.ZERO;
        for (PivotEff pe : both) {
            Vec3 toP = ppos0.subtract(pe.pivot);
            double dist = toP.length();
            if (dist < 0.0001 || dist <= pe.eff + DUAL_SLACK) continue;
            Vec3 dir = toP.scale(1.0 / dist);
            double pull = Math.min(MAX_PULL, dist - pe.eff - DUAL_SLACK);
            totalPull = totalPull.subtract(dir.scale(pull));
        }
        double pullLen = totalPull.length();
        // The combined pull of both lines is still capped at 1 block.
        if (pullLen > MAX_PULL) totalPull = totalPull.scale(MAX_PULL / pullLen);
        if (settling) totalPull = totalPull.scale(0.5);
        if (totalPull.lengthSqr() > 1.0e-8) player.move(MoverType.SELF, totalPull);

        Vec3 ppos = player.position().add(0, bodyOff, 0);
        Vec3 vel = player.getDeltaMovement();

        // Velocity response: remove the radially-OUTWARD velocity over each taut line.
        for (PivotEff pe : both) {
            Vec3 toP = ppos.subtract(pe.pivot);
            double dist = toP.length();
            if (dist < 0.0001) continue;
            Vec3 dir = toP.scale(1.0 / dist);
            double outward = vel.dot(dir);
            // A line counts as taut from 0.15 inside its free length.
            if (outward > 0.0 && dist >= pe.eff - 0.15) vel = vel.subtract(dir.scale(outward));
        }

        // Swing dynamics: drag + gravity, but project out the component INTO any taut line.
        vel = vel.scale(DRAG_COMP);
        Vec3 grav = new Vec3(0, -SWING_GRAVITY, 0);
        for (PivotEff pe : both) {
            Vec3 toP = ppos.subtract(pe.pivot);
            double dist = toP.length();
            if (dist < 0.0001 || dist < pe.eff - 0.15) continue;
            Vec3 dir = toP.scale(1.0 / dist);
            double along = grav.dot(dir);
            // Only the part of gravity that points outward along a line is removed.
            if (along > 0.0) grav = grav.subtract(dir.scale(along));
        }
        vel = vel.add(grav);

        // Shift+back while airborne pulls down.
        boolean reelDownDual = groundGrace <= 0 && mc.options.keyShift.isDown() && mc.options.keyDown.isDown();
        if (reelDownDual) {
            vel = vel.add(0, -REEL_SPEED, 0);
        }

        double speed = vel.length();
        if (speed > lastSwingSpeed + MAX_ACCEL) {
            speed = lastSwingSpeed + MAX_ACCEL;
            vel = vel.normalize().scale(speed);
        }
        if (speed > MAX_SWING) {
            vel = vel.normalize().scale(MAX_SWING);
            speed = MAX_SWING;
        }
        lastSwingSpeed = speed;

        boolean moveInput = mc.options.keyUp.isDown() || mc.options.keyDown.isDown()
                || mc.options.keyLeft.isDown() || mc.options.keyRight.isDown()
                || mc.options.keyJump.isDown();
        if (speed < SETTLE_SPEED && !moveInput) stillTicks++;
        else stillTicks = 0;
        if (stillTicks > SETTLE_TICKS) {
            vel = vel.scale(0.25);
            lastSwingSpeed = vel.length();
        }
        player.setDeltaMovement(vel);
        player.hurtMarked = true;
    }

    private static void resetAll() {
        mainCtx.reset();
        offCtx.reset();
        swinging = false;
        wasSwinging = false;
        lastSwingSpeed = 0;
        stillTicks = 0;
        jumpRise = 0;
        curMainId = -1;
        curOffId = -1;
    }

    /** Resolve a tracked hook by synced entity id IF it is still a live SWING dart. */
    private static LaunchedPlungerEntity resolve(Minecraft mc, int id) {
        // A negative id means no tracked hook.
        if (id < 0 || mc.level == null) return null;
        Entity e = mc.level.getEntity(id);
        if (!(e instanceof LaunchedPlungerEntity hook) || hook.isRemoved()) return null;
        if (!((TestDartAccess) hook).addonGancho$isSwingDart()) return null;
        return hook;
    }

    // ------------------ OTHER PLAYERS' ROPES ------------------
    /** Wrap-point world chain for other players' swing hooks, refreshed every tick
     *  (updateRemoteWraps). Keyed by the hook's entity id. */
    private static final Map<Integer, List<Vec3>> REMOTE_WRAPS = new HashMap<>();
    /** The PREVIOUS tick's chains, so the rope line can interpolate between the last two ticks. */
    private static final Map<Integer, List<Vec3>> REMOTE_WRAPS_PREV = new HashMap<>();
    /** A persistent SwingRope per remote land hook, kept across ticks. */
    private static final Map<Integer, SwingRope> REMOTE_ROPES = new HashMap<>();

    /** Refresh REMOTE_WRAPS for every other swing hook near us. Ship hooks use the synced chain;
     *  plunged land hooks compute the chain locally from the hook to its owner's body. */
    private static void updateRemoteWraps(LocalPlayer self, Level level) {
        // Snapshot of last tick's chains, taken before this tick rewrites them.
        REMOTE_WRAPS_PREV.clear();
        REMOTE_WRAPS_PREV.putAll(REMOTE_WRAPS);
        Set<Integer> seen = new HashSet<>();
        // Only hooks within 160 blocks of the local player are considered.
        AABB box = self.getBoundingBox().inflate(160.0);
        for (LaunchedPlungerEntity hook : level.getEntitiesOfClass(LaunchedPlungerEntity.class, box)) {
            if (hook.isRemoved()) continue;
            int id = hook.getId();
            // The local player's own hooks never enter the remote maps.
            if (id == curMainId || id == curOffId) continue;
            if (!((TestDartAccess) hook).addonGancho$isSwingDart()) continue;
            if (shipSyncValid(hook)) {
                REMOTE_WRAPS.put(id, shipSegs(hook));
                seen.add(id);
                continue;
            }
            if (!hook.isPlunged()) continue;
            Entity owner = hook.getOwner();
            if (owner == null) continue;
            Vec3 anchor = hook.position();
            // Uses the owner's body centre, as for the local player.
            Vec3 ppos = owner.position().add(0, owner.getBbHeight() * 0.5, 0);
            if (!finite(anchor) || !finite(ppos) || anchor.distanceToSqr(ppos) > 1.0e8) continue;
            SwingRope rope = REMOTE_ROPES.get(id);
            if (rope == null) {
                rope = new SwingRope(level, anchor, ppos);
                REMOTE_ROPES.put(id, rope);
            }
            rope.update(anchor, ppos, 1000);
            if (rope.segments.size() == 2) rope.seedWrap(anchor, ppos);
            // Stored as a copy, so the list kept in REMOTE_WRAPS_PREV next tick is separate from
            // the rope's own list.
            REMOTE_WRAPS.put(id, new ArrayList<>(rope.segments));
            seen.add(id);
        }
        // Hooks not seen this tick lose both their chain and their persistent rope.
        REMOTE_WRAPS.keySet().retainAll(seen);
        REMOTE_ROPES.keySet().retainAll(seen);
    }

    /** The synced ship rope chain for {@code hook}, or null if absent or shorter than two points. */
    private static List<Vec3> shipSegs(LaunchedPlungerEntity hook) {
        AddonGanchoNet.ShipRopeData d = AddonGanchoNet.SHIP_ROPES.get(hook.getId());
        return (d != null && d.segments().size() >= 2) ? d.segments() : null;
    }

    /** The synced ship rope length for {@code hook}, or -1. */
    private static double shipLen(LaunchedPlungerEntity hook) {
        AddonGanchoNet.ShipRopeData d = AddonGanchoNet.SHIP_ROPES.get(hook.getId());
        return d != null ? d.ropeLength() : -1;
    }

    /** True once {@code hook} has a usable synced ship rope chain. */
    private static boolean shipSyncValid(LaunchedPlungerEntity hook) {
        return shipSegs(hook) != null;
    }

    private static boolean finite(Vec3 v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }

    /** Cancel the local player's fall damage while swinging or during the grace window after a
     *  release. */
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        // Matched by UUID against the local player, so falls of other entities are never cancelled
        // here.
        if ((swinging || fallGrace > 0)
                && event.getEntity() instanceof Player p
                && Minecraft.getInstance().player != null
                && p.getUUID().equals(Minecraft.getInstance().player.getUUID())) {
            event.setCanceled(true);
        }
    }
}
