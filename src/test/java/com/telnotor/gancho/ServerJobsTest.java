/*
 * Server-side tests for the test launcher, the grapple and ship ropes. Each test starts from a
 * fresh world, drives the local player through aim, use and ticks, and then inspects server
 * entities, recorded sounds and the packets the server player received. Helpers build dart pairs
 * linked through OTHER_PLUNGER, with or without plunging. They also build 4x4x4 ships as
 * sub-levels whose plot lies far off but is shown elsewhere through a pose, and read back the
 * latest rope payload. Assertions read the networking statics MAINHOOK_ID and SHIP_ROPES directly,
 * so the number of ticks between steps matters.
 */
package com.telnotor.gancho;

import static com.telnotor.gancho.AddonGancho.GRAPPLE_SWING;
import static com.telnotor.gancho.AddonGancho.PLUNGER_LAUNCHER_TEST;
import static com.telnotor.gancho.AddonGancho.SOUND_CLIP_DETACH;
import static com.telnotor.gancho.AddonGancho.SOUND_CONNECT1;
import static com.telnotor.gancho.AddonGancho.SOUND_CONNECT2;
import static com.telnotor.gancho.AddonGancho.SOUND_FIRE;
import static com.telnotor.gancho.AddonGancho.SOUND_ROPE;
import static com.telnotor.gancho.AddonGanchoNet.MAINHOOK_ID;
import static com.telnotor.gancho.AddonGanchoNet.SHIP_ROPES;
import static com.telnotor.gancho.AddonGanchoNet.sendSwingReel;
import static dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity.IS_PLUNGED;
import static dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity.OTHER_PLUNGER;
import static dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity.PLUNGED_BLOCK_POS;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Game.aim;
import static standin.Game.clientTwin;
import static standin.Game.hold;
import static standin.Game.localPlayer;
import static standin.Game.newWorld;
import static standin.Game.serverLevel;
import static standin.Game.serverPlayer;
import static standin.Game.start;
import static standin.Game.tick;
import static standin.Game.useItem;

import com.simibubi.create.AllDataComponents;
import com.telnotor.gancho.AddonGanchoNet.SwingShipRopePayload;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.index.SimEntityTypes;
import dev.simulated_team.simulated.index.SimItems;
import dev.simulated_team.simulated.index.SimSoundEvents;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import punchy.config.PunchyConfig;

class ServerJobsTest {
    /**
     * Key for a flag in a hand-built dart's persistent data; cable() writes its test argument
     * under it.
     */
    static final String NO_JOIN = "addon_gancho:no_join";

    /**
     * Every test gets a newly started game and world, so darts, sounds and packets from earlier
     * tests stay out of the counts.
     */
    @BeforeEach
    void world() { start(); newWorld(); }

    static ServerPlayer sp() { return serverPlayer(); }
    static LaunchedPlungerEntity launched() { return sp().simulated$getLaunchedPlunger(); }
    static ItemStack stack(Supplier<? extends Item> i) { return new ItemStack(i.get()); }
    /**
     * Every launched plunger within 500 blocks of the player, in the order the level returns them;
     * tests index into this list as the first and second dart.
     */
    static List<LaunchedPlungerEntity> darts() { return serverLevel().getEntitiesOfClass(LaunchedPlungerEntity.class, sp().getBoundingBox().inflate(500)); }
    /**
     * Counts recorded plays of one sound in the server level, so assertions can check how often a
     * step fired it.
     */
    static long heard(Supplier<SoundEvent> s) { return serverLevel().sounds.stream().filter(p -> p.sound() == s.get()).count(); }
    /**
     * Aims the local player at a world point, then uses the item in the given hand and returns the
     * use result.
     */
    static InteractionResult use(double x, double y, double z, InteractionHand h) { aim(localPlayer(), new Vec3(x, y, z)); return useItem(h); }
    static void sneak(boolean b) { localPlayer().setShiftKeyDown(b); }
    static void creative(boolean b) { sp().getAbilities().instabuild = b; }
    static Vec3 v(double x, double y, double z) { return new Vec3(x, y, z); }

    /**
     * Spawns two gravity-free darts owned by the server player at a and b, each flagged as given
     * and plunged if asked. They are linked both ways through OTHER_PLUNGER only after both exist,
     * because each needs the other's UUID.
     */
    static LaunchedPlungerEntity[] cable(Vec3 a, Vec3 b, boolean test, boolean plunged) {
        var d = new LaunchedPlungerEntity[2];
        for (int i = 0; i < 2; i++) {
            var e = d[i] = SimEntityTypes.LAUNCHED_PLUNGER.get().create(serverLevel());
            e.setPos(i == 0 ? a : b);
            e.setNoGravity(true);
            e.setOwner(sp());
            e.getPersistentData().putBoolean(NO_JOIN, test);
            if (plunged) plunge(e);
            serverLevel().addFreshEntity(e);
        }
        d[0].setData(OTHER_PLUNGER, Optional.of(d[1].getUUID()));
        d[1].setData(OTHER_PLUNGER, Optional.of(d[0].getUUID()));
        return d;
    }

    /**
     * Makes the block half a block under the dart solid and records the dart as plunged into it; a
     * dart at y 0.5 plunges into the block at y 0.
     */
    static void plunge(LaunchedPlungerEntity d) {
        var below = BlockPos.containing(d.getX(), d.getY() - 0.5, d.getZ());
        d.level().setSolid(below, true);
        d.setData(IS_PLUNGED, true);
        d.setData(PLUNGED_BLOCK_POS, below);
    }

    @Test
    void testLauncherCable() {
        // A wall 17 wide and 8 high on the z 10 plane for both darts to hit.
        for (int x = -8; x <= 8; x++) for (int y = 0; y < 8; y++) serverLevel().setSolid(new BlockPos(x, y, 10), true);
        hold(MAIN_HAND, stack(PLUNGER_LAUNCHER_TEST));
        tick();
        use(-2, 2, 10, MAIN_HAND);
        // Twelve ticks between shots let the first dart fly out and be tracked on the client
        // before the next use.
        tick(12);
        var first = darts().get(0);
        assertSame(clientTwin(first), localPlayer().simulated$getLaunchedPlunger());
        use(3, 2, 10, MAIN_HAND);
        tick(12);
        var d = darts();
        // The second dart fired becomes the first dart's partner, forming one cable.
        assertSame(d.get(1), first.getOther());
        for (var e : d) {
            assertTrue(e.isPlunged() && ((TestDartAccess) clientTwin(e)).addonGancho$isTestDart());
            assertEquals(0, e.physicsTicks);
        }
        // Expected counts in order: two fire and two rope sounds, no stock launch sound, one of
        // each connect sound and no stock place sound.
        assertEquals(List.of(2L, 2L, 0L, 1L, 1L, 0L), List.of(heard(SOUND_FIRE), heard(SOUND_ROPE),
                heard(SimSoundEvents.PLUNGER_LAUNCH), heard(SOUND_CONNECT1), heard(SOUND_CONNECT2), heard(SimSoundEvents.PLUNGER_PLACE)));
        // A sneak-use aimed at the middle of the cable removes both darts and plays the detach
        // sound once.
        sneak(true);
        use(0.5, 2, 10, MAIN_HAND);
        assertTrue(darts().isEmpty());
        assertEquals(1, heard(SOUND_CLIP_DETACH));
    }

    @Test
    void sneakUseSparesStockFarAndOffRayCables() {
        hold(MAIN_HAND, stack(PLUNGER_LAUNCHER_TEST));
        sneak(true);
        var eye = sp().getEyePosition().y;
        cable(v(-2, eye, 5), v(3, eye, 5), false, false);
        cable(v(0.5, eye, 21), v(0.5, eye, 23.5), true, false);
        cable(v(-2, eye + 1.7, 8), v(3, eye + 1.7, 8), true, false);
        tick();
        use(0.5, eye, 30, MAIN_HAND);
        assertEquals(6, darts().size());
    }

    @Test
    void dualLaunchersFireFromMainHand() {
        // Three rounds: in round 0 the test launcher is in the main hand, in round 1 it is in the
        // off hand, and in round 2 both hands hold stock launchers. Only in round 2 does the
        // off-hand use succeed and add i / 2 = 1 dart; in the other rounds it fails and adds 0.
        for (int i = 0; i < 3; i++) {
            var main = stack(i == 0 ? PLUNGER_LAUNCHER_TEST : SimItems.PLUNGER_LAUNCHER);
            // SHAPER_SWAP is still set after the main-hand use only in round 2.
            main.set(AllDataComponents.SHAPER_SWAP, true);
            hold(MAIN_HAND, main);
            hold(OFF_HAND, stack(i == 1 ? PLUNGER_LAUNCHER_TEST : SimItems.PLUNGER_LAUNCHER));
            tick(12);
            var before = darts().size();
            assertEquals(i == 2 ? InteractionResult.SUCCESS : InteractionResult.FAIL, use(0.5, 2, 10, OFF_HAND));
            assertEquals(before + i / 2, darts().size());
            tick(12);
            use(0.5, 2, 10, MAIN_HAND);
            assertEquals(i == 2, sp().getMainHandItem().has(AllDataComponents.SHAPER_SWAP));
        }
    }

    @Test
    void grappleFiresAndRetracts() {
        hold(MAIN_HAND, stack(GRAPPLE_SWING));
        tick();
        use(0.5, 3, 10, MAIN_HAND);
        var hook = launched();
        // The first use fires a swing dart whose id is published as MAINHOOK_ID; a second use
        // removes it and resets the id to -1, after which a sneak-use returns PASS.
        assertTrue(((TestDartAccess) hook).addonGancho$isSwingDart());
        assertEquals(hook.getId(), MAINHOOK_ID);
        use(0.5, 3, 10, MAIN_HAND);
        assertTrue(hook.isRemoved());
        assertEquals(-1, MAINHOOK_ID);
        sneak(true);
        assertEquals(InteractionResult.PASS, use(0.5, 3, 10, MAIN_HAND));
        sneak(false);
    }

    @Test
    void punchyBlacklist() {
        // Each stack is expected to be blacklisted exactly when its item is a PlungerLauncherTest,
        // so the empty stack must not be.
        for (var i : List.of(stack(PLUNGER_LAUNCHER_TEST), stack(GRAPPLE_SWING), stack(SimItems.PLUNGER_LAUNCHER), ItemStack.EMPTY))
            assertEquals(i.getItem() instanceof PlungerLauncherTest, PunchyConfig.isItemBlacklisted(i));
    }

    // A 4x4x4 ship whose plot starts at (p, 0, p), shown at at.
    static Pose3d ship(Vec3 at, int p) {
        // The pose pairs the shown position with the plot origin; the sub-level spans plot blocks
        // p to p + 3 on x and z and 0 to 3 on y.
        var pose = new Pose3d(at, v(p, 0, p));
        Sable.HELPER.add(serverLevel(), new ServerSubLevel(new BlockPos(p, 0, p), new BlockPos(p + 3, 3, p + 3), pose));
        // Fills all 64 cells, with i % 4 as x, i / 4 % 4 as z and i / 16 as y; i 21 gives offset
        // (1, 1, 1).
        for (int i = 0; i < 64; i++) serverLevel().setSolid(new BlockPos(p + i % 4, i / 16, p + i / 4 % 4), true);
        return pose;
    }

    static SwingShipRopePayload rope() {
        // Scans the packets received by the server player from newest to oldest and returns the
        // latest rope payload, or null if none was received.
        List<?> got = PacketDistributor.RECEIVED.get(sp().getUUID());
        for (int i = got.size() - 1; i >= 0; i--) if (got.get(i) instanceof SwingShipRopePayload p) return p;
        return null;
    }

    @Test
    void swingServerFlyingTowardAShip() {
        ship(v(0.5, 5, 10), 1000);
        hold(MAIN_HAND, stack(GRAPPLE_SWING));
        tick();
        use(0.5, 30, 3, MAIN_HAND);
        var hook = launched();
        hook.setPos(2.5, 7, 18); // in flight, the ship's hull between it and the hand
        hook.setDeltaMovement(Vec3.ZERO);
        // One tick later the payload must start at the hook and bend around the hull, giving more
        // than two points.
        tick();
        var r = rope();
        assertEquals(hook.getId(), r.hookId());
        assertTrue(r.segments().size() > 2);
        assertTrue(r.segments().get(0).distanceTo(hook.position()) < 0.1);
        // A second ship with its plot at 2000; once the hook is plunged inside it, the rope's
        // first point must be that ship's pose applied to the attachment point.
        var other = ship(v(10.5, 5, 20), 2000);
        hook.setPos(2001.5, 0.5, 2001.5); // it plunges into another ship
        plunge(hook);
        tick();
        assertTrue(rope().segments().get(0).distanceTo(other.transformPosition(hook.getAttachmentPos())) < 1e-6);
    }

    @Test
    void swingServerOnAShip() {
        var pose = ship(v(0.5, 5, 10), 1000);
        hold(MAIN_HAND, stack(GRAPPLE_SWING));
        tick();
        use(0.5, 30, 3, MAIN_HAND);
        var hook = launched();
        hook.setPos(1001.5, 0.5, 1001.5);
        plunge(hook);
        tick();
        var r = rope();
        assertEquals(hook.getId(), r.hookId());
        assertTrue(r.segments().get(0).distanceTo(pose.transformPosition(hook.getAttachmentPos())) < 1e-6);
        // The rope ends 0.9 above the server player's feet, and its segment list is the same
        // object that SHIP_ROPES caches for the hook.
        assertTrue(r.segments().get(r.segments().size() - 1).distanceTo(sp().position().add(0, 0.9, 0)) < 1e-6);
        assertSame(r.segments(), SHIP_ROPES.get(hook.getId()).segments());
        var len = r.ropeLength();
        // Reeling by -1 over two ticks shortens the rope by 0.5.
        sendSwingReel(-1);
        tick(2);
        assertEquals(len - 0.5, rope().ropeLength(), 1e-6);
        // Five reel steps of +1; afterwards the length equals the summed segment distances plus
        // 1.5, so a straight 6-block path would report 7.5.
        for (int i = 0; i < 5; i++) { sendSwingReel(1); tick(); }
        r = rope();
        len = 1.5;
        for (int i = 1; i < r.segments().size(); i++) len += r.segments().get(i).distanceTo(r.segments().get(i - 1));
        assertEquals(len, r.ropeLength(), 1e-6);
        // Placed above the rope, the player is held below y 3 with no fall distance.
        localPlayer().setPos(0.5, 3, 0.5);
        tick(2);
        assertTrue(sp().getY() < 3 && sp().fallDistance == 0);
        // Far away at z -65, the hook survives three ticks and is removed on the fourth, which
        // plays the detach sound once and resets MAINHOOK_ID.
        localPlayer().setPos(2, 0, -65);
        tick(3);
        assertFalse(hook.isRemoved());
        tick();
        assertTrue(hook.isRemoved() && heard(SOUND_CLIP_DETACH) == 1 && MAINHOOK_ID == -1);
        // The last payload keeps its points for four more ticks and is empty on the fifth.
        tick(4);
        assertFalse(rope().segments().isEmpty());
        tick();
        assertTrue(rope().segments().isEmpty());
        localPlayer().setPos(0.5, 0, 0.5);
        // Round 0 replaces the held stack with a new grapple and round 1 kills the player; either
        // way the hook is removed and the player has no launched plunger after one tick.
        for (int i = 0; i < 2; i++) {
            tick();
            use(0.5, 30, 3, MAIN_HAND);
            hook = launched();
            if (i == 0) hold(MAIN_HAND, stack(GRAPPLE_SWING));
            else sp().hurt(DamageSource.GENERIC, 100);
            tick();
            assertTrue(hook.isRemoved() && launched() == null);
        }
    }
}
