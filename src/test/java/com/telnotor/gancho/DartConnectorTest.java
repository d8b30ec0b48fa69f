/*
 * Server-side tests of darts and connectors that build worlds, players and cables with the Game
 * harness and the ServerJobsTest helpers, then drive them through the AddonGanchoNet senders and
 * ticks. Each test starts from a fresh world holding one two-dart cable from (-3.5, 0, 4.5) to
 * (4.5, 0, 4.5). They cover who claims or removes loose darts, when cables break, flight limits,
 * placing, returning, riding and saving connectors, and hand links between riders. The helpers
 * read entities right after a send, so the tests expect each payload to be handled before its
 * sender returns.
 */
package com.telnotor.gancho;

import static com.telnotor.gancho.AddonGancho.CONECTOR;
import static com.telnotor.gancho.AddonGancho.GRAPPLE_SWING;
import static com.telnotor.gancho.AddonGancho.PLUNGER_LAUNCHER_TEST;
import static com.telnotor.gancho.AddonGancho.SOUND_CLIP_ATTACH;
import static com.telnotor.gancho.AddonGanchoNet.HAND_LINKS;
import static com.telnotor.gancho.AddonGanchoNet.MAINHOOK_ID;
import static com.telnotor.gancho.AddonGanchoNet.OFFHOOK_ID;
import static com.telnotor.gancho.AddonGanchoNet.sendGrabHand;
import static com.telnotor.gancho.AddonGanchoNet.sendPlace;
import static com.telnotor.gancho.AddonGanchoNet.sendReleaseHand;
import static com.telnotor.gancho.AddonGanchoNet.sendRemove;
import static com.telnotor.gancho.AddonGanchoNet.sendRemoveCable;
import static com.telnotor.gancho.AddonGanchoNet.sendRide;
import static com.telnotor.gancho.ServerJobsTest.NO_JOIN;
import static com.telnotor.gancho.ServerJobsTest.cable;
import static com.telnotor.gancho.ServerJobsTest.creative;
import static com.telnotor.gancho.ServerJobsTest.heard;
import static com.telnotor.gancho.ServerJobsTest.launched;
import static com.telnotor.gancho.ServerJobsTest.plunge;
import static com.telnotor.gancho.ServerJobsTest.ship;
import static com.telnotor.gancho.ServerJobsTest.sp;
import static com.telnotor.gancho.ServerJobsTest.stack;
import static com.telnotor.gancho.ServerJobsTest.use;
import static com.telnotor.gancho.ServerJobsTest.v;
import static dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity.OTHER_PLUNGER;
import static dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity.PLUNGED_BLOCK_POS;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Game.addServerPlayer;
import static standin.Game.clientTwin;
import static standin.Game.hold;
import static standin.Game.localPlayer;
import static standin.Game.newWorld;
import static standin.Game.server;
import static standin.Game.serverLevel;
import static standin.Game.start;
import static standin.Game.tick;

import com.telnotor.gancho.AddonGanchoNet.HandLinkPayload;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.index.SimItems;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DartConnectorTest {
    /**
     * The two darts of the cable built before each test; some tests move c[1] and plunge it again.
     */
    LaunchedPlungerEntity[] c;

    @BeforeEach
    void world() {
        start();
        newWorld();
        c = cable(v(-3.5, 0, 4.5), v(4.5, 0, 4.5), true, true);
        tick();
    }

    /**
     * Builds a cable with both ends at one point, discards the second dart and clears
     * OTHER_PLUNGER so one dart remains; the persistent swing and offhand flags mark it, and
     * owned=false clears its owner.
     */
    static LaunchedPlungerEntity lone(Vec3 at, boolean swing, boolean off, boolean owned) {
        var d = cable(at, at, true, true)[0];
        d.getOther().discard();
        d.setData(OTHER_PLUNGER, Optional.empty());
        if (!owned) d.setOwner(null);
        d.getPersistentData().putBoolean("addon_gancho:swing", swing);
        d.getPersistentData().putBoolean("addon_gancho:offhand", off);
        return d;
    }

    /**
     * The dart's velocity component along the line from the server player's eyes to the dart:
     * positive moves away, 0 means no outward speed.
     */
    static double outward(LaunchedPlungerEntity d) { return d.getDeltaMovement().dot(d.position().subtract(sp().getEyePosition()).normalize()); }

    @Test
    void ownerlessDartsClaimedOrGone() {
        hold(MAIN_HAND, stack(GRAPPLE_SWING));
        tick();
        LaunchedPlungerEntity swing = lone(v(3, 0, 3), true, false, false), off = lone(v(-3, 0, 3), true, true, false);
        var plain = lone(v(3, 0, -3), false, false, false);
        tick();
        // One tick with the grapple swing held gives both unowned swing darts to the player: the
        // main one becomes the launched plunger and MAINHOOK_ID, the offhand one OFFHOOK_ID, while
        // the non-swing dart is removed.
        assertEquals(List.of(sp(), sp(), swing, swing.getId(), off.getId()), List.of(swing.getOwner(), off.getOwner(),
                launched(), MAINHOOK_ID, OFFHOOK_ID));
        assertTrue(plain.isRemoved());
        hold(MAIN_HAND, ItemStack.EMPTY);
        tick();
        // Holds when both hook ids are back at -1 once the swing item leaves the hand.
        assertEquals(-1, MAINHOOK_ID + OFFHOOK_ID + 1);
        var unclaimed = lone(v(3, 0, 3), true, false, false);
        tick();
        // With nothing held, a new unowned swing dart is removed instead of claimed.
        assertTrue(unclaimed.isRemoved());
    }

    @Test
    void cablesBreakStretchedOrFar() {
        // At z 14.6 the darts are sqrt(8² + 10.1²) ≈ 12.88 blocks apart and the cable holds; at
        // 14.9, ≈ 13.12, it breaks.
        c[1].setPos(4.5, 0, 14.6);
        plunge(c[1]);
        tick();
        assertFalse(c[0].isRemoved() || c[1].isRemoved());
        c[1].setPos(4.5, 0, 14.9);
        plunge(c[1]);
        tick();
        assertTrue(c[0].isRemoved() || c[1].isRemoved());
        // Owned lone darts at z 105 and z 112 bracket the distance past which a dart is removed.
        LaunchedPlungerEntity near = lone(v(0.5, 0, 105), false, false, true), far = lone(v(0.5, 0, 112), false, false, true);
        tick();
        assertTrue(!near.isRemoved() && far.isRemoved());
    }

    @Test
    void flyingDartRules() {
        // Solid wall at x 5, y 2, z -3 through 2, beside the two slow cables below.
        for (int z = -3; z < 3; z++) serverLevel().setSolid(new BlockPos(5, 2, z), true);
        LaunchedPlungerEntity fast = cable(v(-5, 2, 0), v(-5, 2, 20), true, false)[0], nan = fast.getOther();
        // A speed of 20 is cut to 8 after one tick; the NaN velocity on the partner is reset to
        // zero.
        fast.setDeltaMovement(0, 0, -20);
        nan.setDeltaMovement(0, Double.NaN, 0);
        // byWall and stock differ only in the third cable argument: moving +z along the wall,
        // byWall plunges into block (5, 2, -2) and stock does not.
        var byWall = cable(v(4.7, 2.5, -2), v(4.7, 2.5, 2), true, false)[0];
        var stock = cable(v(4.7, 2.5, -1), v(4.7, 2.5, 1), false, false)[0];
        // A swing-flagged dart and its unflagged partner 140 blocks apart, both given outward and
        // sideways speed.
        LaunchedPlungerEntity swing = cable(v(0.5, 1.62, 70), v(0.5, 1.62, -70), true, false)[0], other = swing.getOther();
        swing.getPersistentData().putBoolean("addon_gancho:swing", true);
        byWall.setDeltaMovement(0, 0, 0.3);
        stock.setDeltaMovement(0, 0, 0.3);
        swing.setDeltaMovement(0.5, 0, 0.5);
        other.setDeltaMovement(0.5, 0, -0.5);
        tick();
        assertEquals(8.0, fast.getDeltaMovement().length(), 1e-9);
        assertEquals(Vec3.ZERO, nan.getDeltaMovement());
        assertEquals(new BlockPos(5, 2, -2), byWall.getData(PLUNGED_BLOCK_POS));
        assertTrue(byWall.isPlunged() && !stock.isPlunged());
        // The swing dart loses all outward speed while its partner keeps more than 0.4.
        assertEquals(0, outward(swing), 1e-9);
        assertTrue(outward(other) > 0.4);
        // After lowering the simulation distance to 4, the partner also loses its outward speed
        // but keeps its sideways x speed.
        server().getPlayerList().setSimulationDistance(4);
        tick();
        assertEquals(0, outward(other), 1e-9);
        assertTrue(other.getDeltaMovement().x > 0.4);
    }

    @Test
    void simulatedTickRedirects() {
        // Lone dart s sits at (1001.5, 1, 1001.5) with NO_JOIN removed and the block under it
        // cleared, while cable o is made ownerless.
        ship(v(6, 0, 6), 1000);
        var o = cable(v(-6, 0, -4), v(-4, 0, -4), true, true);
        o[0].setOwner(null);
        o[1].setOwner(null);
        var s = lone(v(1001.5, 1, 1001.5), false, false, true);
        s.getPersistentData().remove(NO_JOIN);
        serverLevel().setSolid(s.getData(PLUNGED_BLOCK_POS), false);
        hold(MAIN_HAND, stack(PLUNGER_LAUNCHER_TEST));
        tick(3);
        // While the test launcher is held for three ticks, s stays plunged and nothing is removed;
        // once the hand is empty, s goes.
        assertTrue(s.isPlunged() && !o[0].isRemoved() && !o[1].isRemoved() && !s.isRemoved());
        hold(MAIN_HAND, ItemStack.EMPTY);
        tick();
        assertTrue(s.isRemoved());
        hold(MAIN_HAND, stack(GRAPPLE_SWING));
        hold(OFF_HAND, stack(SimItems.PLUNGER_LAUNCHER));
        tick();
        use(0.5, 3, 20, MAIN_HAND);
        tick(2);
        // After firing with the grapple swing and an off-hand launcher, the client's launched
        // plunger is not the client copy of the server's launched dart.
        assertNotSame(clientTwin(launched()), localPlayer().simulated$getLaunchedPlunger());
        use(0.5, 3, 20, MAIN_HAND);
    }

    /**
     * Both helpers search 99 blocks around the server player's bounding box.
     */
    static List<ConnectorEntity> connectors() { return serverLevel().getEntitiesOfClass(ConnectorEntity.class, sp().getBoundingBox().inflate(99)); }
    static List<ItemEntity> drops() { return serverLevel().getEntitiesOfClass(ItemEntity.class, sp().getBoundingBox().inflate(99)); }

    /**
     * Sends the place payload at parameter t along c and returns the last connector listed, or
     * null when none exists.
     */
    ConnectorEntity place(float t) {
        sendPlace(c[0].getId(), c[1].getId(), t);
        List<ConnectorEntity> all = connectors();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Expected connector position, linear between the two attachment points; t = 0.25 lies a
     * quarter of the way from c[0].
     */
    Vec3 at(float t) { return c[0].getAttachmentPos().lerp(c[1].getAttachmentPos(), t); }

    @Test
    void placeAndRemoveConnector() {
        // Without a connector item, placing creates nothing.
        assertNull(place(0.5f));
        hold(MAIN_HAND, stack(CONECTOR));
        var ce = place(0.25f);
        assertEquals(at(0.25f), ce.position());
        // The origin slot records where the item was taken from: 0 for the main hand slot here, -1
        // in creative, -2 for the off hand and otherwise the inventory index.
        assertTrue(sp().getMainHandItem().isEmpty() && ce.getOriginSlot() == 0);
        assertEquals(1, heard(SOUND_CLIP_ATTACH));
        creative(true);
        assertEquals(-1, place(0.5f).getOriginSlot());
        creative(false);
        sp().getInventory().setItem(7, stack(CONECTOR));
        sp().setItemInHand(OFF_HAND, stack(CONECTOR));
        ConnectorEntity off = place(0.5f), inv = place(0.5f);
        // With the main hand empty, the off hand is used first and slot 7 next.
        assertEquals(List.of(-2, 7), List.of(off.getOriginSlot(), inv.getOriginSlot()));
        assertTrue(sp().getOffhandItem().isEmpty() && sp().getInventory().getItem(7).isEmpty());
        // Removing a connector returns its item to its origin slot.
        sendRemove(off.getId());
        assertTrue(off.isRemoved() && sp().getOffhandItem().is(CONECTOR.get()));
        sp().getInventory().setItem(7, stack(GRAPPLE_SWING));
        sendRemove(inv.getId());
        // With slot 7 now taken, the returned item lands in slot 0.
        assertTrue(sp().getInventory().getItem(0).is(CONECTOR.get()));
        for (int i = 0; i < 36; i++) sp().getInventory().setItem(i, stack(GRAPPLE_SWING));
        sendRemove(connectors().get(0).getId());
        // With all 36 slots filled, the returned item drops as an item entity instead.
        assertTrue(connectors().size() == 1 && drops().get(0).getItem().is(CONECTOR.get()));
    }

    @Test
    void rideAndRemoveCable() {
        creative(true);
        var ce = place(0.5f);
        sendRide(ce.getId(), 0.75f, 90f);
        // A ride sets t, the rider's UUID and the rider's yaw on the connector.
        assertEquals(List.of(0.75f, sp().getUUID(), 90f), List.of(ce.getT(), ce.getRiderUuid(), ce.getRiderYaw()));
        ce.setRider(UUID.randomUUID(), 0f);
        // Neither a ride while another rider is set nor one after the client player moves to (0.5,
        // 0, -5.5) changes t or the rider.
        sendRide(ce.getId(), 0.1f, 0f);
        ce.setRider(null, 0f);
        localPlayer().setPos(0.5, 0, -5.5);
        tick();
        sendRide(ce.getId(), 0.2f, 0f);
        assertTrue(ce.getT() == 0.75f && ce.getRiderUuid() == null);
        var stock = cable(v(0, 0, 8), v(2, 0, 8), false, true)[0];
        var far = cable(v(0.5, 0, 58.6), v(0.5, 0, 60), true, true)[0];
        // Each call pairs a dart of c with a dart of another cable; c's darts are removed, while
        // the stock dart and the dart near z 58.6 stay.
        sendRemoveCable(c[0].getId(), stock.getId());
        sendRemoveCable(c[1].getId(), far.getId());
        assertTrue(c[0].isRemoved() && c[1].isRemoved() && !stock.isRemoved() && !far.isRemoved());
    }

    @Test
    void connectorEntity() {
        creative(true);
        var ce = place(0.5f);
        ce.setPlaceYaw(33f);
        ce.setOriginSlot(4);
        sendRide(ce.getId(), 0.25f, 0f);
        tick(10);
        // The ride survives ten ticks and is cleared on the eleventh.
        assertNotNull(ce.getRiderUuid());
        tick();
        assertNull(ce.getRiderUuid());
        c[1].setPos(4.5, 0, 8.5);
        plunge(c[1]);
        tick();
        // After c[1] moves and is plunged again, the connector keeps its parameter 0.25 along the
        // new cable.
        assertEquals(at(0.25f), ce.position());
        var tag = new CompoundTag();
        ce.save(tag);
        ce.discard();
        var back = (ConnectorEntity) EntityType.create(tag, serverLevel()).orElseThrow();
        // Saving and recreating the entity keeps both anchors, t, place yaw and origin slot.
        assertEquals(List.of(c[0], c[1], 0.25f, 33f, 4), List.of(back.getAnchorA(), back.getAnchorB(), back.getT(), back.getPlaceYaw(), back.getOriginSlot()));
        var two = place(0.5f);
        serverLevel().addFreshEntity(back);
        serverLevel().setSolid(c[0].getData(PLUNGED_BLOCK_POS), false);
        tick();
        // Clearing the block under c[0] removes both connectors and drops two connector items.
        assertTrue(back.isRemoved() && two.isRemoved());
        assertTrue(drops().size() == 2 && drops().get(0).getItem().is(CONECTOR.get()));
    }

    @Test
    void grabHand() {
        creative(true);
        var ce = place(0.5f);
        var target = addServerPlayer(v(4.5, 0, 4.5));
        var far = addServerPlayer(v(9.5, 0, 0.5));
        tick();
        // This grab comes before the target rides, so it links nothing.
        sendGrabHand(target.getId());
        ce.setRider(target.getUUID(), 0f);
        place(0.9f).setRider(far.getUUID(), 0f);
        // The grab of the player riding the connector at 0.9 also leaves HAND_LINKS empty.
        sendGrabHand(far.getId());
        assertTrue(HAND_LINKS.isEmpty());
        sendGrabHand(target.getId());
        // Once the target rides ce, the grab is stored in HAND_LINKS under the grabbing player's
        // UUID.
        assertEquals(target.getUUID(), HAND_LINKS.get(sp().getUUID()));
        sendReleaseHand();
        assertTrue(HAND_LINKS.isEmpty());
        List<?> got = PacketDistributor.RECEIVED.get(target.getUUID());
        // Releasing clears the link, and the last payload the target received is an inactive
        // HandLinkPayload.
        assertFalse(((HandLinkPayload) got.get(got.size() - 1)).active());
    }
}
