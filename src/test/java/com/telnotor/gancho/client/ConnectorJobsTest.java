/*
 * Client-driven tests of the connector item: the local player aims, uses and presses keys, and
 * each check reads the server entity, its client twin and the packets the client sent to the
 * server. Helpers build a cable from two plunged darts on solid blocks, and place or ride a
 * connector. They also post fall and hand-render events to see whether the handlers cancel them,
 * and keep another server player riding so the local player can hold their hand. Each test begins
 * with world() or flat(), which start the game and a new world before anything else runs.
 */
package com.telnotor.gancho.client;

import static com.telnotor.gancho.AddonGanchoNet.HAND_LINKS;
import static com.telnotor.gancho.AddonGanchoNet.sendRemove;
import static dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity.IS_PLUNGED;
import static dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity.OTHER_PLUNGER;
import static dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity.PLUNGED_BLOCK_POS;
import static dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity.PLUNGED_DIRECTION;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Game.addServerPlayer;
import static standin.Game.aim;
import static standin.Game.clientTwin;
import static standin.Game.hold;
import static standin.Game.interact;
import static standin.Game.localPlayer;
import static standin.Game.newWorld;
import static standin.Game.serverLevel;
import static standin.Game.serverPlayer;
import static standin.Game.start;
import static standin.Game.tick;
import static standin.Game.useItem;

import com.simibubi.create.AllItems;
import com.telnotor.gancho.AddonGanchoNet.GrabHandPayload;
import com.telnotor.gancho.AddonGanchoNet.PlacePayload;
import com.telnotor.gancho.AddonGanchoNet.RemoveCablePayload;
import com.telnotor.gancho.ConnectorEntity;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.index.SimEntityTypes;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** J7, J8, J9, J11 from the client, checked on both sides. */
class ConnectorJobsTest {
    /**
     * Key bindings that press() holds down.
     */
    static final Options O = Minecraft.getInstance().options;
    /**
     * Midpoint of the flat() cable, where a use places the connector at t 0.5.
     */
    static final Vec3 MID = new Vec3(0, 3.5, 2.5);
    static final Supplier<Item> CON = com.telnotor.gancho.AddonGancho.CONECTOR::get;

    // A fresh world holding the item; 26 ticks end the fall graces of earlier tests.
    static void world(Supplier<? extends Item> held) {
        start();
        newWorld();
        hold(MAIN_HAND, new ItemStack(held.get()));
        tick(26);
    }
    /**
     * Plunges a dart into each given block face and links the two as partners, then ticks once so
     * the cable reaches the client before it is used.
     */
    static LaunchedPlungerEntity[] cable(BlockPos a, Direction fa, BlockPos b, Direction fb) {
        LaunchedPlungerEntity da = dart(a, fa), db = dart(b, fb);
        da.setData(OTHER_PLUNGER, Optional.of(db.getUUID()));
        db.setData(OTHER_PLUNGER, Optional.of(da.getUUID()));
        tick();
        return new LaunchedPlungerEntity[] {da, db};
    }
    static LaunchedPlungerEntity dart(BlockPos b, Direction f) {
        serverLevel().setSolid(b, true);
        LaunchedPlungerEntity d = SimEntityTypes.LAUNCHED_PLUNGER.get().create(serverLevel());
        // Puts the dart at the centre of face f of block b; block (-4, 3, 2) with EAST gives (-3,
        // 3.5, 2.5).
        d.setPos(b.getX() + .5 + f.getStepX() * .5, b.getY() + .5 + f.getStepY() * .5, b.getZ() + .5 + f.getStepZ() * .5);
        d.setOwner(serverPlayer());
        // The same no_join flag that ServerJobsTest names NO_JOIN.
        d.getPersistentData().putBoolean("addon_gancho:no_join", true);
        d.setData(IS_PLUNGED, true);
        d.setData(PLUNGED_DIRECTION, f);
        d.setData(PLUNGED_BLOCK_POS, b);
        serverLevel().addFreshEntity(d);
        return d;
    }

    // A world holding the conector and a cable at y 3.5 from x -2.4 to 2.4 along z 2.5.
    static LaunchedPlungerEntity[] flat() { world(CON); return cable(new BlockPos(-4, 3, 2), Direction.EAST, new BlockPos(3, 3, 2), Direction.WEST); }

    /**
     * Holds every given key for n ticks and then releases them all, so one call is one press.
     */
    static void press(int n, KeyMapping... ks) {
        for (KeyMapping k : ks) k.setDown(true);
        tick(n);
        for (KeyMapping k : ks) k.setDown(false);
    }
    /**
     * Packets the client has sent to the server so far, or an empty list if none.
     */
    static List<?> sent() { return PacketDistributor.RECEIVED.getOrDefault(PacketDistributor.SERVER, List.of()); }
    static long sent(Class<?> type) { return sent().stream().filter(type::isInstance).count(); }
    /**
     * The first connector within 30 blocks of the server player, or null, so tests can check that
     * one was removed.
     */
    static ConnectorEntity connector() { var l = serverLevel().getEntitiesOfClass(ConnectorEntity.class, serverPlayer().getBoundingBox().inflate(30)); return l.isEmpty() ? null : l.get(0); }
    /**
     * Posts a 10-block fall for the local player; a canceled event means a fall grace is active.
     */
    static boolean fallCanceled() { return NeoForge.EVENT_BUS.post(new LivingFallEvent(me(), 10, 1)).isCanceled(); }
    // Ticks until the local player lands (at most 40); returns the ticks taken.
    static int land() {
        int n = 0;
        // Always ticks at least once, so a player already on the ground returns 1.
        do tick(); while (++n < 40 && !me().onGround());
        return n;
    }
    /**
     * True when a handler hides the first-person hand, as it does during a ride.
     */
    static boolean handHidden() { return NeoForge.EVENT_BUS.post(new RenderHandEvent(MAIN_HAND)).isCanceled(); }

    // The use key aimed at a point, then 2 ticks.
    static InteractionResult use(Vec3 at) {
        aim(me(), at);
        InteractionResult r = useItem(MAIN_HAND);
        tick(2);
        return r;
    }
    /**
     * Sneak-uses at MID, which places a connector without riding it, and returns the server
     * entity.
     */
    static ConnectorEntity sneakPlace() {
        me().setShiftKeyDown(true);
        use(MID);
        me().setShiftKeyDown(false);
        return connector();
    }
    static net.minecraft.client.player.LocalPlayer me() { return localPlayer(); }
    static boolean riding() { return ConnectorClipHandler.isRiding(); }

    @Test
    void j7ConectorUseOnACablePlacesAndRides() {
        flat();
        // The use is consumed and the place packet carries t near 0.5, the midpoint of the cable.
        assertTrue(use(MID).consumesAction());
        assertEquals(0.5, ((PlacePayload) sent().get(0)).t(), 0.05);
        ConnectorEntity ce = connector();
        // Riding empties the hand on both sides; a shift press ends the ride, removes the
        // connector and puts the item back in the server hand.
        assertTrue(serverPlayer().getMainHandItem().isEmpty() && me().getMainHandItem().isEmpty());
        assertNotNull(clientTwin(ce));
        assertTrue(riding());
        press(1, O.keyShift);
        assertFalse(riding());
        assertTrue(ce.isRemoved());
        assertEquals(CON.get(), serverPlayer().getMainHandItem().getItem());
    }

    @Test
    void j8WMovesTheRideAlongAndJumpHopsOff() {
        flat();
        // Mounts at x -1, then holds forward while facing +x for four ticks; t must grow by more
        // than 0.05 and match the client twin.
        use(new Vec3(-1, 3.5, 2.5));
        ConnectorEntity ce = connector();
        float t0 = ce.getT();
        aim(me(), new Vec3(10, 1.6, 2));
        press(4, O.keyUp);
        assertTrue(ce.getT() > t0 + 0.05);
        assertEquals(ce.getT(), ((ConnectorEntity) clientTwin(ce)).getT());
        assertEquals(serverPlayer().getUUID(), ce.getRiderUuid());
        assertTrue(me().getX() > 1 && me().getY() > 0.5);
        assertTrue(handHidden());
        // Jump ends the ride with an upward speed above 0.3, removes the connector and puts the
        // item back in slot 0.
        press(1, O.keyJump);
        assertFalse(riding() || handHidden());
        assertTrue(me().getDeltaMovement().y > 0.3);
        assertTrue(ce.isRemoved());
        assertEquals(CON.get(), serverPlayer().getInventory().getItem(0).getItem());
    }

    @Test
    void j8CtrlJumpSlotChangeAndDriftEndTheRideWithAFallGrace() {
        flat();
        use(MID);
        // Falls are canceled while riding.
        assertTrue(fallCanceled());
        aim(me(), new Vec3(0.5, 9, 9));
        Vec3 look = me().getLookAngle();
        // With ctrl held, jump launches the player along the look vector at more than 1 block per
        // tick.
        Screen.controlDown = true;
        press(1, O.keyJump);
        Screen.controlDown = false;
        Vec3 v = me().getDeltaMovement();
        assertTrue(v.length() > 1 && v.normalize().dot(look) > 0.95);
        // The fall grace still holds 19 ticks after the leap and has ended 2 ticks later.
        tick(18);
        assertTrue(fallCanceled());
        tick(2);
        assertFalse(fallCanceled());
        me().setPos(0.5, 0, 0.5);
        tick(3);
        use(MID);
        // Changing the selected slot ends the ride, removes the connector and returns the item to
        // slot 0.
        me().getInventory().selected = 1;
        tick();
        assertFalse(riding());
        assertNull(connector());
        assertEquals(CON.get(), serverPlayer().getInventory().getItem(0).getItem());
        me().getInventory().selected = 0;
        tick();
        use(MID);
        assertTrue(riding());
        me().setPos(0.5, 0, -9);
        serverPlayer().setPos(me().position()); // drift: 10+ blocks from the connector on both sides
        tick();
        assertFalse(riding());
        assertNull(connector());
        assertEquals(CON.get(), serverPlayer().getInventory().getItem(0).getItem());
    }

    @Test
    void j8PlumbCableUsesTheVerticalGrip() {
        world(CON);
        // A vertical cable from the block below up to y 9, so the ride uses the vertical grip.
        cable(new BlockPos(1, -1, 2), Direction.UP, new BlockPos(1, 9, 2), Direction.DOWN);
        use(new Vec3(1.5, 2, 2.5));
        // Twenty ticks let the player settle at the grip before its position is checked.
        tick(20);
        // grip = feet + 1.9 up + 0.225 right + 0.525 forward (face +z, right -x)
        assertEquals(1.725, me().getX(), 0.02);
        assertEquals(1.975, me().getZ(), 0.02);
        press(1, O.keyShift);
        assertFalse(riding());
    }

    @Test
    void j9UseRidesSneakUseTakesBackWrenchRemovesCableAndJ7SneakPlacesOnly() {
        LaunchedPlungerEntity[] c = flat();
        assertFalse(use(new Vec3(0, 1.6, -9)).consumesAction()); // J7: aimed at nothing, nothing is sent
        assertEquals(0, sent(PlacePayload.class));
        ConnectorEntity ce = sneakPlace(); // J7: sneaking places without riding
        assertFalse(riding());
        // While another player holds the connector, the local use does not ride it; 12 ticks later
        // that rider has lapsed and the use rides it with CONSUME.
        ce.setRider(addServerPlayer(new Vec3(0, 1.25, 2.5)).getUUID(), 0);
        tick();
        aim(me(), ce.position());
        useItem(MAIN_HAND);
        assertFalse(riding());
        tick(12);
        assertEquals(InteractionResult.CONSUME, use(ce.position()));
        assertTrue(riding());
        press(1, O.keyShift);
        // Sneaking from here on: the use at MID places a connector again and empties the hand.
        me().setShiftKeyDown(true);
        use(MID);
        serverPlayer().setPos(0, 1, 20);
        sendRemove(connector().getId()); // from 10+ blocks: ignored
        assertEquals(0, serverPlayer().getMainHandItem().getCount());
        // Back beside the connector, a sneak-use aimed at it takes it back into the hand.
        serverPlayer().setPos(me().position());
        use(connector().position());
        assertNull(connector());
        assertEquals(1, serverPlayer().getMainHandItem().getCount());
        // A wrench used on the cable sends one removal packet and removes both darts.
        hold(MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        use(new Vec3(1, 3.5, 2.5));
        assertEquals(1, sent(RemoveCablePayload.class));
        assertTrue(c[0].isRemoved() && c[1].isRemoved());
    }

    // Another player riding ce under the cable facing +x: their left hand is at feet + (0, 0.7, -0.4).
    static ServerPlayer rider(ConnectorEntity ce) { ServerPlayer r = addServerPlayer(new Vec3(0.5, 1.25, 2.5)); hang(r, ce, 1); return r; }

    // n ticks while r keeps riding (as their ride packets would).
    static void hang(ServerPlayer r, ConnectorEntity ce, int n) {
        for (int i = 0; i < n; i++) {
            ce.setRider(r.getUUID(), -90);
            tick();
        }
    }
    /**
     * Aims one block above the rider's feet and interacts with their client twin, which asks the
     * server to hold their hand.
     */
    static void grab(ServerPlayer r) { aim(me(), r.position().add(0, 1, 0)); interact(clientTwin(r)); }

    @Test
    void j11RightClickOnARiderHoldsTheirHandFollowingThemUntilJump() {
        flat();
        ConnectorEntity ce = sneakPlace();
        ServerPlayer r = rider(ce);
        grab(r);
        // The server links the grabber's UUID to the rider's UUID in HAND_LINKS.
        assertEquals(r.getUUID(), HAND_LINKS.get(serverPlayer().getUUID()));
        hang(r, ce, 10);
        // Carried, the local player hangs at (0.25, 0.05, 2.1) from a rider at x 0.5; moving the
        // rider 2 along x moves them to x 2.25.
        assertTrue(me().position().distanceTo(new Vec3(0.25, 0.05, 2.1)) < 0.1);
        r.setPos(2.5, 1.25, 2.5);
        hang(r, ce, 10);
        assertTrue(me().position().distanceTo(new Vec3(2.25, 0.05, 2.1)) < 0.1);
        for (int y = 4; y < 8; y += 3) { // the rider goes 6 up, 3 at a time
            r.setPos(2.5, y + 0.25, 2.5);
            hang(r, ce, 10);
        }
        Vec3 at = me().position();
        // Being carried grants a fall grace; jump lets go, sends GrabHandPayload(-1) and empties
        // HAND_LINKS.
        assertTrue(fallCanceled());
        press(1, O.keyJump);
        assertFalse(HandHoldHandler.isCarried());
        assertTrue(sent().contains(new GrabHandPayload(-1)));
        assertTrue(HAND_LINKS.isEmpty());
        land();
        assertEquals(20, serverPlayer().getHealth()); // landed within the grace
        // Twenty ticks later the grace is over, so repeating the drop from the same point costs
        // health.
        tick(20);
        me().setPos(at);
        land();
        assertTrue(serverPlayer().getHealth() < 20); // the same fall, no grace
    }

    @Test
    void j11SneakOrFourBlocksLetGoAndAWalkerCannotBeHeld() {
        flat();
        // A player standing on the ground is not riding, so grabbing them sends nothing and does
        // not carry.
        ServerPlayer walker = addServerPlayer(new Vec3(0.5, 0, 2.5));
        tick();
        grab(walker);
        assertEquals(0, sent(GrabHandPayload.class));
        assertFalse(HandHoldHandler.isCarried());
        walker.discard();
        ConnectorEntity ce = sneakPlace();
        ServerPlayer r = rider(ce);
        // Two ways to let go, each tried after a fresh grab: holding shift, and moving to z -5,
        // more than four blocks from the rider.
        for (Runnable letGo : new Runnable[] {() -> O.keyShift.setDown(true), () -> me().setPos(0.5, 0, -5)}) {
            grab(r);
            hang(r, ce, 10);
            assertTrue(HandHoldHandler.isCarried());
            letGo.run();
            hang(r, ce, 1);
            O.keyShift.setDown(false);
            assertFalse(HandHoldHandler.isCarried());
            assertTrue(HAND_LINKS.isEmpty());
            // Returns beside the rider and lets two ride ticks pass before the next round grabs
            // again.
            me().setPos(0.5, 0, 0.5);
            hang(r, ce, 2);
        }
    }
}
