/*
 * Runs the server side of grappling ropes on each player tick. For the swing hook and the off-hand
 * hook, it builds a SwingRope in the local frame of the sub-level that the hook is in or flying
 * toward. It limits the rope's length under reel input and sends the rope's points, in world
 * coordinates, to that player. Rope state lives in static maps keyed by hook entity id, while reel
 * input, synced ids and last held stacks are keyed by player UUID. setReel stores a direction that
 * only the next tick uses. Hooks are dropped on death, on overstretch and, by item kind, on a
 * change of held stack.
 */
package com.telnotor.gancho;

import com.telnotor.gancho.client.SwingRope;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.mixin_interface.PlayerLaunchedPlungerExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "addon_gancho")
public final class SwingServer {

    /**
     * Per-hook state keyed by entity id; clearHookState removes an id from all six of these maps
     * (ROPES, LENGTHS, WAS_PLUNGED, REMEMBERED_SUB, OVERSTRETCH, CLEAR_MISS).
     */
    private static final Map<Integer, SwingRope> ROPES = new HashMap<>();
    /**
     * Length limit used once plunged; -1 means not yet measured, so the next plunged tick takes
     * the current taut length.
     */
    private static final Map<Integer, Double> LENGTHS = new HashMap<>();
    private static final Map<Integer, Boolean> WAS_PLUNGED = new HashMap<>();
    private static final Map<Integer, SubLevel> REMEMBERED_SUB = new HashMap<>();
    /**
     * Reel direction from setReel, read and reset to 0 every tick, so one call affects one tick; a
     * positive value lengthens the rope.
     */
    private static final Map<UUID, Integer> REEL = new HashMap<>();

    /**
     * Hook ids whose rope this player's client was last sent, used to spot ropes that stop
     * syncing.
     */
    private static final Map<UUID, Set<Integer>> SYNCED = new HashMap<>();

    /**
     * Stacks held on the previous tick, compared by reference, so any new stack object counts as a
     * switch.
     */
    private static final Map<UUID, ItemStack> LAST_MAIN = new HashMap<>();
    private static final Map<UUID, ItemStack> LAST_OFF = new HashMap<>();

    /**
     * Per tick the reel moves 0.5 blocks; free length stays between getDistToAnchor plus 2 and 64;
     * a hook breaks after 4 consecutive ticks beyond 66 blocks.
     */
    private static final double REEL_SPEED = 0.5;
    private static final double MIN_FREE = 2.0;
    private static final double MAX_ROPE = 64.0;
    private static final double STRETCH_BREAK = 2.0;
    private static final Map<Integer, Integer> OVERSTRETCH = new HashMap<>();
    private static final int OVERSTRETCH_TICKS = 4;

    /**
     * Consecutive ticks an id has been absent from the sync; at 6 the client is told to clear it.
     */
    private static final Map<Integer, Integer> CLEAR_MISS = new HashMap<>();
    private static final int CLEAR_AFTER_MISSES = 6;

    /**
     * Reeling out stops 1.5 blocks past the taut length; flight lookahead and query box margin are
     * 6 blocks.
     */
    private static final double DESCENT_SLACK = 1.5;
    private static final double FLIGHT_MARGIN = 6.0;

    private SwingServer() {
    }

    public static void setReel(UUID player, int dir) {
        REEL.put(player, dir);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        var duck = (PlayerLaunchedPlungerExtension) sp;
        LaunchedPlungerEntity main = duck.simulated$getLaunchedPlunger();
        // Only a swing dart is removed from the main slot; the off-hand hook is removed whatever
        // its kind.
        if (main != null && !main.isRemoved() && ((TestDartAccess) main).addonGancho$isSwingDart()) {
            clearHookState(main.getId());
            main.discard();
            duck.simulated$setLaunchedPlunger(null);
        }
        LaunchedPlungerEntity off = GrappleSwingItem.findOffHook(sp);
        if (off != null && !off.isRemoved()) {
            clearHookState(off.getId());
            off.discard();
        }
        forgetPlayer(sp.getUUID());
    }

    // A player who leaves drops their entries as on death
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        forgetPlayer(event.getEntity().getUUID());
    }

    private static void forgetPlayer(UUID uuid) {
        // Only player-keyed maps; rope state keyed by hook id is cleared through clearHookState.
        REEL.remove(uuid); SYNCED.remove(uuid); LAST_MAIN.remove(uuid); LAST_OFF.remove(uuid);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID uuid = sp.getUUID();

        ItemStack curMain = sp.getMainHandItem();
        ItemStack curOff = sp.getOffhandItem();
        ItemStack prevMain = LAST_MAIN.get(uuid);
        ItemStack prevOff = LAST_OFF.get(uuid);
        LAST_MAIN.put(uuid, curMain);
        LAST_OFF.put(uuid, curOff);
        // A null previous stack means this player's first tick here, so no switch is reported.
        if ((prevMain != null && curMain != prevMain) || (prevOff != null && curOff != prevOff))
            discardModHooksOnSwitch(sp);

        LaunchedPlungerEntity main = swingHook(sp);
        LaunchedPlungerEntity off = GrappleSwingItem.findOffHook(sp);

        boolean anyPlunged = (main != null && main.isPlunged()) || (off != null && off.isPlunged());
        // Any plunged hook cancels built-up fall damage.
        if (anyPlunged) sp.resetFallDistance();

        int reelDir = REEL.getOrDefault(uuid, 0);
        // Consumes the input so reeling stops unless setReel is called again.
        REEL.put(uuid, 0);

        Set<Integer> nowSynced = new HashSet<>();

        if (main != null && processHook(sp, main, reelDir)) nowSynced.add(main.getId());
        if (off != null && processHook(sp, off, reelDir)) nowSynced.add(off.getId());

        // Ropes that stopped syncing are kept for a few ticks before the client is told to clear them
        Set<Integer> prev = SYNCED.get(uuid);
        if (prev != null) {
            for (int id : prev) {
                if (!nowSynced.contains(id)) {
                    // Example: a rope missing for five ticks has a count of 5 and is kept in
                    // nowSynced; on the sixth the client gets length -1 with no points and the
                    // state is dropped.
                    int miss = CLEAR_MISS.getOrDefault(id, 0) + 1;
                    if (miss >= CLEAR_AFTER_MISSES) {
                        AddonGanchoNet.sendShipRope(sp, id, -1.0, null);
                        clearHookState(id);
                        CLEAR_MISS.remove(id);
                    } else {
                        CLEAR_MISS.put(id, miss);
                        nowSynced.add(id);
                    }
                } else {
                    // A rope that syncs again resets its miss count.
                    CLEAR_MISS.remove(id);
                }
            }
        }
        if (nowSynced.isEmpty()) SYNCED.remove(uuid);
        else SYNCED.put(uuid, nowSynced);
    }
    
    /**
     * Updates one hook's rope and returns true when its points were sent or it is still held
     * through the miss count; false covers no sub-level, bad coordinates, an unbent in-flight rope
     * and a detach.
     */
    private static boolean processHook(ServerPlayer sp, LaunchedPlungerEntity hook, int reelDir) {
        int id = hook.getId();
        SubLevel containing = hook.isPlunged() ? Sable.HELPER.getContaining(hook) : null;
        // A plunged hook uses its containing sub-level; otherwise the one remembered for this id,
        // and only if none, a flight lookahead.
        SubLevel sub = containing != null ? containing : REMEMBERED_SUB.get(id);
        if (sub == null) sub = hook.isPlunged() ? containing : flightSub(sp, hook);
        if (sub == null) return false;
        REMEMBERED_SUB.put(id, sub);

        // containing wins whenever it is non-null, so this is true exactly when the hook sits in a
        // sub-level.
        boolean plungedInto = containing != null && containing == sub;
        Pose3d pose = sub.logicalPose();
        
        // Rope maths runs in the sub-level's local frame; the hand point is the body centre, half
        // the bounding box height up.
        Vec3 hookLocal = plungedInto ? hook.getAttachmentPos() : pose.transformPositionInverse(hook.position());
        double bodyOff = sp.getBbHeight() * 0.5;
        Vec3 handLocal = pose.transformPositionInverse(sp.position().add(0, bodyOff, 0));
        // Rejects non-finite points and any pair more than 10,000 blocks apart (1e8 squared).
        if (!finite(hookLocal) || !finite(handLocal) || hookLocal.distanceToSqr(handLocal) > 1.0e8) return false;

        // While in flight the rope runs from the hand to the hook; once plunged it runs from the hook to the hand
        Vec3 anchorArg = plungedInto ? hookLocal : handLocal;
        Vec3 playerArg = plungedInto ? handLocal : hookLocal;

        SwingRope rope = ROPES.get(id);
        if (rope == null) {
            rope = new SwingRope(sp.level(), anchorArg, playerArg);
            ROPES.put(id, rope);
            LENGTHS.put(id, -1.0);
            WAS_PLUNGED.put(id, plungedInto);
        } else if (WAS_PLUNGED.getOrDefault(id, plungedInto) != plungedInto) {
            rope.reverse(); WAS_PLUNGED.put(id, plungedInto); LENGTHS.put(id, -1.0);
        }

        rope.anchorUnwrap = plungedInto;
        rope.playerUnwrap = plungedInto;
        double len;
        if (!plungedInto) {
            // In flight the rope is updated with 1000, far above MAX_ROPE, and a rope with only
            // its two ends is seeded for wrapping.
            rope.update(anchorArg, playerArg, 1000.0);
            if (rope.segments.size() == 2) rope.seedWrap(anchorArg, playerArg);
            len = rope.getDistToAnchor() + rope.closest().distanceTo(playerArg);
            // Kept at -1 so the first plunged tick measures a fresh length.
            LENGTHS.put(id, -1.0);
        } else {
            len = LENGTHS.get(id);
            if (len < 0) {
                rope.update(anchorArg, playerArg, 1000.0);
                len = rope.getDistToAnchor() + rope.closest().distanceTo(playerArg);
                LENGTHS.put(id, len);
            } else {
                if (reelDir != 0) {
                    len += reelDir * REEL_SPEED;
                    // Example: len 10, reelDir 1, getDistToAnchor 3, taut 8: 10.5 stays inside [5,
                    // 64], then the cap 8 + 1.5 gives 9.5. If the lower bound exceeds 64, the max
                    // wins.
                    len = Math.max(rope.getDistToAnchor() + MIN_FREE, Math.min(MAX_ROPE, len));
                    double tautLen = rope.getDistToAnchor() + rope.closest().distanceTo(playerArg);
                    len = Math.min(len, tautLen + DESCENT_SLACK);
                    LENGTHS.put(id, len);
                }
                rope.update(anchorArg, playerArg, len);
            }
            if (plungedInto) {
                // Straight hook-to-eye distance across sub-levels; any tick within 66 resets the
                // count.
                double straight = Math.sqrt(Sable.HELPER.distanceSquaredWithSubLevels(sp.level(), hook.position(), sp.getEyePosition()));
                if (straight > MAX_ROPE + STRETCH_BREAK) {
                    int n = OVERSTRETCH.getOrDefault(id, 0) + 1;
                    OVERSTRETCH.put(id, n);
                    if (n >= OVERSTRETCH_TICKS) {
                        sp.level().playSound(null, hook.getX(), hook.getY(), hook.getZ(), AddonGancho.SOUND_CLIP_DETACH.get(), SoundSource.PLAYERS, 1.0f, 0.7f);
                        clearHookState(id); hook.discard();
                        // Clears the player's plunger link only if it points at this hook, then
                        // resends the hook ids.
                        if (hook == ((PlayerLaunchedPlungerExtension) sp).simulated$getLaunchedPlunger())
                            ((PlayerLaunchedPlungerExtension) sp).simulated$setLaunchedPlunger(null);
                        AddonGanchoNet.sendHookIds(sp);
                        return false;
                    }
                } else OVERSTRETCH.remove(id);
            }
        }

        List<Vec3> world = new ArrayList<>(rope.segments.size());
        for (Vec3 s : rope.segments) world.add(pose.transformPosition(s));

        // In flight the rope runs hand to hook, so reversing gives the client the same
        // hook-to-hand order as when plunged.
        if (!plungedInto) Collections.reverse(world);

        // An in-flight rope is sent only once it has more than two points.
        if (plungedInto || rope.segments.size() > 2) {
            AddonGanchoNet.sendShipRope(sp, id, len, world); return true;
        }
        return false;
    }
    
    private static void clearHookState(int id) {
        ROPES.remove(id); LENGTHS.remove(id); WAS_PLUNGED.remove(id); REMEMBERED_SUB.remove(id); OVERSTRETCH.remove(id); CLEAR_MISS.remove(id);
    }

    /**
     * The main plunger and its paired other plunger go if it is a swing or test dart or either
     * hand holds a PlungerLauncherTest; the off-hand hook always goes; hook ids are resent only
     * when something was removed.
     */
    private static void discardModHooksOnSwitch(ServerPlayer sp) {
        var duck = (PlayerLaunchedPlungerExtension) sp;
        boolean changed = false;
        boolean holdsMine = sp.getMainHandItem().getItem() instanceof PlungerLauncherTest || sp.getOffhandItem().getItem() instanceof PlungerLauncherTest;

        LaunchedPlungerEntity main = duck.simulated$getLaunchedPlunger();
        if (main != null && !main.isRemoved()) {
            TestDartAccess acc = (TestDartAccess) main;
            if (acc.addonGancho$isSwingDart() || acc.addonGancho$isTestDart() || holdsMine) {
                LaunchedPlungerEntity other = main.getOther();
                if (other != null && !other.isRemoved()) { clearHookState(other.getId()); other.discard(); }
                clearHookState(main.getId()); main.discard(); duck.simulated$setLaunchedPlunger(null);
                changed = true;
            }
        }
        LaunchedPlungerEntity off = GrappleSwingItem.findOffHook(sp);
        if (off != null && !off.isRemoved()) { clearHookState(off.getId()); off.discard(); changed = true; }
        if (changed) AddonGanchoNet.sendHookIds(sp);
    }

    // Finds the sub-level a hook in flight is heading into, looking a little past the hook along its path
    private static SubLevel flightSub(ServerPlayer sp, LaunchedPlungerEntity hook) {
        SubLevel sub = Sable.HELPER.getContaining(hook);
        if (sub != null) return sub;
        Vec3 hp = hook.position(), pp = sp.position().add(0, sp.getBbHeight() * 0.5, 0);
        // A hook at the player's centre gives no direction to look along.
        if (hp.distanceToSqr(pp) < 1.0e-6) return null;
        BoundingBox3d query = new BoundingBox3d(hp, pp).expand(FLIGHT_MARGIN);
        for (SubLevel s : Sable.HELPER.getAllIntersecting(sp.level(), query)) {
            Pose3d pose = s.logicalPose();
            Vec3 handLocal = pose.transformPositionInverse(pp);
            Vec3 hookLocal = pose.transformPositionInverse(hp);
            if (!finite(handLocal) || !finite(hookLocal)) continue;
            Vec3 dir = hookLocal.subtract(handLocal); double d = dir.length();
            // Tests the hand-to-hook segment, extended 6 blocks past the hook, in each
            // intersecting sub-level's frame; the first one where it hits a block wins.
            if (SwingRope.segmentHitsBlock(sp.level(), handLocal, d < 1.0e-6 ? hookLocal : hookLocal.add(dir.scale(FLIGHT_MARGIN / d)))) return s;
        }
        return null;
    }

    // Slab test: does segment a-b pass within margin m of the box
    private static boolean segNearBox(Vec3 a, Vec3 b, BoundingBox3dc box, double m) {
        // Clips t in [0, 1] against each axis slab widened by m. Example: a=(0,0,0), b=(10,0,0),
        // box y in [2,3], m=1: d.y is 0 and 0 < lo.y 1, so false.
        double[] p = {a.x, a.y, a.z}, d = {b.x - a.x, b.y - a.y, b.z - a.z}, lo = {box.minX() - m, box.minY() - m, box.minZ() - m}, hi = {box.maxX() + m, box.maxY() + m, box.maxZ() + m};
        double tmin = 0, tmax = 1;
        for (int i = 0; i < 3; i++) {
            // An axis the segment doesn't move along must already lie inside the slab.
            if (Math.abs(d[i]) < 1.0e-9) { if (p[i] < lo[i] || p[i] > hi[i]) return false; }
            else {
                double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
                if (t1 > t2) { double tmp = t1; t1 = t2; t2 = tmp; }
                tmin = Math.max(tmin, t1); tmax = Math.min(tmax, t2);
                if (tmin > tmax) return false;
            }
        }
        return true;
    }

    private static LaunchedPlungerEntity swingHook(ServerPlayer sp) {
        // isHolding checks both hands, so the swing item in either hand lets the main plunger
        // count.
        if (!sp.isHolding(AddonGancho.GRAPPLE_SWING.get())) return null;
        LaunchedPlungerEntity hook = ((PlayerLaunchedPlungerExtension) sp).simulated$getLaunchedPlunger();
        if (hook == null || hook.isRemoved()) return null;
        if (!((TestDartAccess) hook).addonGancho$isSwingDart()) return null;
        return hook;
    }

    private static boolean finite(Vec3 v) { return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z); }
}
