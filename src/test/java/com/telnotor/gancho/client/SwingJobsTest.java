/*
 * Drives the grapple swing item through a test world and checks the results: an off-hand attack
 * fires and later retracts its dart, and a plunged dart holds a swing of fixed rope length until a
 * jump launches and detaches. It also covers the rope wrapping on block edges and reaching other
 * players, reeling in and out, two plunged hooks holding the player between them, a flying hook
 * held back once its rope path passes 64, and an empty ship-rope chain being dropped. The static
 * helpers build each scene: grapple or ceiling sets up the world, swingUp fires and reels from it,
 * and hook and body read the result.
 */
package com.telnotor.gancho.client;

import static com.telnotor.gancho.AddonGanchoNet.MAINHOOK_ID;
import static com.telnotor.gancho.AddonGanchoNet.OFFHOOK_ID;
import static com.telnotor.gancho.AddonGanchoNet.SHIP_ROPES;
import static com.telnotor.gancho.AddonGanchoNet.sendDetachSwing;
import static com.telnotor.gancho.client.ConnectorJobsTest.O;
import static com.telnotor.gancho.client.ConnectorJobsTest.dart;
import static com.telnotor.gancho.client.ConnectorJobsTest.fallCanceled;
import static com.telnotor.gancho.client.ConnectorJobsTest.land;
import static com.telnotor.gancho.client.ConnectorJobsTest.me;
import static com.telnotor.gancho.client.ConnectorJobsTest.press;
import static com.telnotor.gancho.client.ConnectorJobsTest.sent;
import static com.telnotor.gancho.client.ConnectorJobsTest.world;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Game.addServerPlayer;
import static standin.Game.aim;
import static standin.Game.attack;
import static standin.Game.hold;
import static standin.Game.serverLevel;
import static standin.Game.serverPlayer;
import static standin.Game.tick;
import static standin.Game.useItem;

import com.telnotor.gancho.AddonGancho;
import com.telnotor.gancho.AddonGanchoNet.DetachSwingPayload;
import com.telnotor.gancho.AddonGanchoNet.FireOffHandPayload;
import com.telnotor.gancho.AddonGanchoNet.ReelHookPayload;
import com.telnotor.gancho.AddonGanchoNet.SwingShipRopePayload;
import com.telnotor.gancho.GrappleSwingItem;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.index.SimItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** J5 (off hand) and J12 from the client, checked on both sides. */
class SwingJobsTest {
    /**
     * Aim point at the centre of the underside of ceiling block (4, 12, 0), the y 12 face that
     * ceiling() fills.
     */
    static final Vec3 PIN = new Vec3(4.5, 12, 0.5);
    static void grapple() { world(AddonGancho.GRAPPLE_SWING); }

    // The grapple in hand under a ceiling at y 12 (x, z -10..10).
    static void ceiling() {
        grapple();
        // The bound 11 is exclusive, so 21 by 21 = 441 blocks; both PIN and the off-hand target at
        // x -3.5 lie under them.
        for (int x = -10; x < 11; x++) for (int z = -10; z < 11; z++) serverLevel().setSolid(new BlockPos(x, 12, z), true);
    }
    /**
     * Looks a dart up by entity id in the server level, as kept in MAINHOOK_ID or OFFHOOK_ID.
     */
    static LaunchedPlungerEntity hook(int id) { return (LaunchedPlungerEntity) serverLevel().getEntity(id); }

    // Fires the main-hand dart at PIN and reels up (shift+W) off the ground.
    static LaunchedPlungerEntity swingUp() {
        aim(me(), PIN);
        useItem(MAIN_HAND);
        // Gives the dart five ticks of flight before the keys are pressed.
        tick(5);
        press(10, O.keyShift, O.keyUp);
        return hook(MAINHOOK_ID);
    }
    /**
     * Distance from a point 0.9 above the player's feet to p, the body point that rope lengths are
     * held against; feet at (4.5, 6, 0.5) and p = PIN give 12 - 6.9 = 5.1.
     */
    static double body(Vec3 p) { return me().position().add(0, 0.9, 0).distanceTo(p); }

    @Test
    void j5OffHandAttackFiresThenRetractsTheOffHandDart() {
        grapple();
        // Emptying the main hand leaves only the off-hand grapple to answer the attack.
        hold(MAIN_HAND, ItemStack.EMPTY);
        hold(OFF_HAND, new ItemStack(AddonGancho.GRAPPLE_SWING.get()));
        tick(10); // the off-hand fire clock is the player's tick count, kept across worlds
        aim(me(), new Vec3(0.5, 1, 20));
        // The first attack fires the off-hand dart: the off arm swings, and the server finds its
        // hook under the id in OFFHOOK_ID.
        assertFalse(attack());
        assertEquals(OFF_HAND, me().swingingArm);
        LaunchedPlungerEntity off = GrappleSwingItem.findOffHook(serverPlayer());
        assertEquals(off.getId(), OFFHOOK_ID);
        tick(4);
        // Four ticks after the fire, another attack adds no payload, so the fire count below is
        // still 1.
        assertFalse(attack());
        assertEquals(1, sent(FireOffHandPayload.class));
        tick();
        // At five ticks after the fire, the attack retracts the dart, which removes it and sets
        // OFFHOOK_ID back to -1.
        attack();
        assertTrue(off.isRemoved());
        assertEquals(-1, OFFHOOK_ID);
        hold(MAIN_HAND, new ItemStack(SimItems.PLUNGER_LAUNCHER.get()));
        tick(6);
        // With a plunger launcher in the main hand and 6 more ticks, the attack returns true and
        // sends a second fire payload.
        assertTrue(attack());
        assertEquals(2, sent(FireOffHandPayload.class));
    }

    @Test
    void j12APlungedDartHoldsTheSwingUntilAJumpLaunchesAndDetaches() {
        ceiling();
        LaunchedPlungerEntity h = swingUp();
        Vec3 pin = h.getAttachmentPos();
        // minX and maxX start beyond any x the swing reaches, so the first tick sets both.
        double len = body(pin), minX = 99, maxX = -99;
        for (int i = 0; i < 30; i++) {
            tick();
            minX = Math.min(minX, me().getX());
            maxX = Math.max(maxX, me().getX());
            // The body-to-pin distance may drift at most 0.3 from its first value, and fall damage
            // stays cancelled while hanging.
            assertEquals(len, body(pin), 0.3);
            assertTrue(fallCanceled());
        }
        // Within 30 ticks, the swing must carry the player more than a block past the pin in x on
        // each side.
        assertTrue(minX < pin.x - 1 && maxX > pin.x + 1);
        // Looks along +x so the jump's push can be measured along look.
        aim(me(), me().getEyePosition().add(1, 0, 0));
        Vec3 look = me().getLookAngle(), v0 = me().getDeltaMovement(), at = me().position();
        press(1, O.keyJump);
        // The jump alone must add more than 0.5 to the velocity along the look direction.
        assertTrue(me().getDeltaMovement().subtract(v0).dot(look) > 0.5);
        // A detach payload names this hook; the server then removes it and MAINHOOK_ID is cleared
        // to -1.
        assertTrue(sent().contains(new DetachSwingPayload(h.getId())));
        assertTrue(h.isRemoved());
        assertEquals(-1, MAINHOOK_ID);
        int n = land();
        assertEquals(20, serverPlayer().getHealth()); // landed within the grace
        // With n as the ticks spent landing, this brings the total to 23 ticks since the jump:
        // fall cancelling still holds then, and 2 ticks later it has ended.
        tick(23 - n);
        assertTrue(fallCanceled());
        tick(2);
        assertFalse(fallCanceled());
        me().setPos(at);
        land();
        assertTrue(serverPlayer().getHealth() < 20); // the same fall, no grace
    }

    @Test
    void j12TheRopeWrapsOnAnEdgeUnwrapsAndTheChainReachesOthers() {
        ceiling();
        // A lone block whose lower west edge (x 5, y 9) the rope meets; the expected wrap point
        // (4.95, 8.95) sits 0.05 outside it on both axes.
        serverLevel().setSolid(new BlockPos(5, 9, 0), true);
        // A second player, who must receive the rope chain as well.
        ServerPlayer other = addServerPlayer(new Vec3(-5, 0, -5));
        LaunchedPlungerEntity h = swingUp();
        boolean wrapped = false, unwrapped = false;
        for (int i = 0; i < 40; i++) {
            tick();
            List<Vec3> w = SwingHookHandler.wrapPoints(h.getId(), 1);
            // Each 3-point chain sets wrapped from whether its middle point is at the block's
            // edge; unwrapped turns true only on a chain of another size seen after such a wrap.
            if (w.size() == 3) wrapped = w.get(1).distanceTo(new Vec3(4.95, 8.95, w.get(1).z)) < 1e-3;
            else unwrapped |= wrapped;
        }
        assertTrue(wrapped && unwrapped);
        // The other player must have received a rope payload for this hook carrying the 3-point
        // chain.
        assertTrue(PacketDistributor.RECEIVED.get(other.getUUID()).stream().anyMatch(p -> p instanceof SwingShipRopePayload s
                && s.hookId() == h.getId() && s.segments().size() == 3));
        press(1, O.keyJump);
    }

    @Test
    void j12AnotherPlayersRopeFromADartOnACeilingFaceIsStraightUntilItMeetsABlock() {
        ceiling();
        ServerPlayer other = addServerPlayer(new Vec3(10.5, 0, 0.5));
        LaunchedPlungerEntity d = dart(new BlockPos(10, 12, 0), Direction.DOWN); // on the face, by the ceiling's edge
        // Tagged as a swing dart and owned by the other player, so its rope runs to them.
        d.getPersistentData().putBoolean("addon_gancho:swing", true);
        d.setOwner(other);
        tick(2);
        // Two points, dart and owner: the rope is straight, with no wrap yet.
        assertEquals(2, SwingHookHandler.wrapPoints(d.getId(), 1).size());
        // A block that the rope meets as the owner steps east from x 11.5 to 14.5.
        serverLevel().setSolid(new BlockPos(12, 6, 0), true);
        for (int x = 11; x < 15; x++) {
            other.setPos(x + 0.5, 0, 0.5);
            tick();
        }
        List<Vec3> w = SwingHookHandler.wrapPoints(d.getId(), 1);
        // The wrap sits 0.05 outside the block's lower west edge (x 12, y 6), at the owner's z of
        // 0.5.
        assertEquals(new Vec3(11.95, 5.95, 0.5), w.get(1));
        assertEquals(3, w.size());
        sendDetachSwing(d.getId()); // not ours to detach
        assertFalse(d.isRemoved());
    }

    @Test
    void j12ShiftWReelsInToTheMinimumShiftSPaysOut() {
        ceiling();
        LaunchedPlungerEntity h = swingUp();
        Vec3 pin = h.getAttachmentPos();
        press(40, O.keyShift, O.keyUp);
        // Reeling stops at a body distance of 2, the minimum, even with 40 more ticks of the keys
        // held.
        assertEquals(2.0, body(pin), 0.3);
        // Six ticks of paying out take the body past 4 from the pin once one more tick has passed.
        press(6, O.keyShift, O.keyDown);
        tick();
        assertTrue(body(pin) > 4);
        press(1, O.keyJump);
        assertTrue(h.isRemoved());
    }

    @Test
    void j12WithTwoHooksPlungedThePlayerHangsBetween() {
        ceiling();
        hold(OFF_HAND, new ItemStack(AddonGancho.GRAPPLE_SWING.get()));
        tick();
        aim(me(), new Vec3(-3.5, 12, 0.5));
        // The off-hand dart goes first, to the ceiling at x -3.5, eight blocks west of PIN.
        attack();
        LaunchedPlungerEntity h = swingUp(), off = hook(OFFHOOK_ID);
        assertTrue(off.isPlunged());
        tick(60);
        Vec3 p = me().position();
        // After 60 ticks, the player hangs between the pins at x -3.5 and 4.5, more than a block
        // in from each and above y 1.
        assertTrue(p.x > -2.5 && p.x < 3.5 && p.y > 1);
        press(1, O.keyJump);
        // One jump detaches both darts.
        assertTrue(h.isRemoved() && off.isRemoved());
    }
    /**
     * Reads the second-last payload sent, giving null when it is of any other type; List.get
     * throws if fewer than two have been sent.
     */
    static ReelHookPayload reel() { List<?> s = sent(); return s.get(s.size() - 2) instanceof ReelHookPayload r ? r : null; }

    @Test
    void j12AFlyingHookIsReeledByShiftSAndHeldBackPast64() {
        grapple();
        // Aimed 90 blocks along z, well past 64, so the dart is still flying when it is reeled.
        aim(me(), new Vec3(0.5, 12, 90));
        useItem(MAIN_HAND);
        tick(3);
        LaunchedPlungerEntity h = hook(MAINHOOK_ID);
        double d = body(h.position());
        press(1, O.keyShift, O.keyDown);
        // One tick of paying-out keys on a flying dart sends a pull reel for it and draws it
        // nearer.
        assertTrue(reel().pull() && reel().hookId() == h.getId() && body(h.position()) < d);
        useItem(MAIN_HAND);
        tick();
        // Two uses one tick apart leave a new flying dart under MAINHOOK_ID.
        useItem(MAIN_HAND);
        tick(3);
        h = hook(MAINHOOK_ID);
        // the player walks round a wall end: the rope bends there and its path passes 64
        for (int y = 0; y < 9; y++) for (int x = -12; x < 0; x++) serverLevel().setSolid(new BlockPos(x, y, 3), true);
        // Steps one block west each tick, stopping at x -8.5, until a reel payload appears or 30
        // ticks pass.
        for (int i = 0; i < 30 && reel() == null; i++) {
            me().setPos(Math.max(-8.5, me().getX() - 1), 0, 0.5);
            tick();
        }
        List<Vec3> w = SwingHookHandler.wrapPoints(h.getId(), 1);
        double path = 0;
        // Point 0 is the hook, so path sums the rope from the first wrap onward and leaves out the
        // hook's straight run.
        for (int i = 1; i < w.size() - 1; i++) path += w.get(i).distanceTo(w.get(i + 1));
        assertTrue(w.size() > 2 && !reel().pull());
        // freeLen is the 64 limit minus the wrapped path; a path of 20 leaves 44 for the hook's
        // straight run.
        assertEquals(64 - path, reel().freeLen(), 1e-6);
        assertEquals(w.get(0).distanceTo(w.get(1)), h.position().distanceTo(w.get(1)), 0.1); // outward speed gone
        useItem(MAIN_HAND);
    }

    @Test
    void shipRopeHandlerDropsAnEmptyChain() {
        grapple();
        PacketDistributor.sendToPlayer(serverPlayer(), new SwingShipRopePayload(77, 9, List.of(Vec3.ZERO, new Vec3(1, 2, 3))));
        // An empty chain for hook 77 must remove the entry that the first payload stored.
        PacketDistributor.sendToPlayer(serverPlayer(), new SwingShipRopePayload(77, 9, List.of()));
        assertNull(SHIP_ROPES.get(77));
    }
}
