/*
 * Render checks for the dart, the rope, held items and the connector, read from recorded draws
 * rather than pixels. The item renderer keeps a draws list of model and pose, the buffer source
 * collects rope point lists, and LevelRenderer keeps LINE_BOXES. Each test shoots or places
 * through the local player, then renders an entity or a stack. It compares model names,
 * transformed model points and rope points with positions worked out from the entities, the camera
 * and the wrap points. Helpers clear the recorded draws before each render, so each returned list
 * covers one call.
 */
package com.telnotor.gancho.client;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static net.minecraft.world.item.ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
import static net.minecraft.world.item.ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
import static net.minecraft.world.item.ItemDisplayContext.GUI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.telnotor.gancho.AddonGancho;
import com.telnotor.gancho.ConnectorEntity;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.index.SimItems;
import dev.simulated_team.simulated.mixin_interface.PlayerLaunchedPlungerExtension;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider.Context;
import net.minecraft.client.renderer.entity.ItemRenderer.Draw;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;
import standin.ModLoader;

/** J14-J16 run from their starts; results read from the stand-in's recording renderer. */
class RenderJobsTest {
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * One buffer source shared by the renders in a test, so rope() reads the latest rope drawn
     * into it.
     */
    final BufferSource buf = new BufferSource();

    @BeforeEach
    void world() {
        Game.start();
        Game.newWorld();
    }

    /**
     * Solid blocks over the given x and z ranges, six high from y 0.
     */
    static void wall(int x0, int x1, int z0, int z1) {
        for (int x = x0; x <= x1; x++) for (int y = 0; y < 6; y++) for (int z = z0; z <= z1; z++) Game.serverLevel().setSolid(new BlockPos(x, y, z), true);
    }

    /**
     * Swaps the item in only when a different one is held, so a held stack keeps its state; then
     * ticks once, aims, uses and ticks the given count.
     */
    static void shoot(Item item, double x, double y, double z, int ticks) {
        if (Game.localPlayer().getMainHandItem().getItem() != item) Game.hold(MAIN_HAND, new ItemStack(item));
        Game.tick();
        Game.aim(Game.localPlayer(), new Vec3(x, y, z));
        Game.useItem(MAIN_HAND);
        Game.tick(ticks);
    }

    /**
     * The first client entity of the class; throws if there is none.
     */
    static <T> T client(Class<T> c) {
        return Game.clientLevel().getEntities().stream().filter(c::isInstance).map(c::cast).findFirst().orElseThrow();
    }

    /**
     * The server player's launched plunger mapped to its client twin, so renders use client state.
     */
    static LaunchedPlungerEntity launched() {
        return (LaunchedPlungerEntity) Game.clientTwin(((PlayerLaunchedPlungerExtension) Game.serverPlayer()).simulated$getLaunchedPlunger());
    }

    @SuppressWarnings("unchecked")
    List<Draw> render(Entity e) {
        MC.getItemRenderer().draws.clear();
        ((EntityRenderer<Entity>) ModLoader.renderers().get(e.getType()).create(new Context())).render(e, 0, 0, new PoseStack(), buf, 0);
        return List.copyOf(MC.getItemRenderer().draws);
    }

    List<Draw> item(ItemStack s, ItemDisplayContext c) {
        MC.getItemRenderer().draws.clear();
        MC.getItemRenderer().renderStatic(s, c, 0, 0, new PoseStack(), buf, Game.clientLevel(), 0);
        return List.copyOf(MC.getItemRenderer().draws);
    }

    static String names(List<Draw> d) {
        // Keeps only the last part of each drawn model's path, so a path ending in /test_dart_body
        // gives test_dart_body.
        return d.stream().map(x -> x.model().location().getPath().replaceAll(".*/", "")).toList().toString();
    }

    List<Vec3> rope() {
        // The newest rope drawn into the first buffer of the rope render type.
        List<List<Vec3>> r = buf.buffers(AddonRenderTypes.rope()).get(0).ropes;
        return r.get(r.size() - 1);
    }

    static Vec3 at(org.joml.Matrix4f m, float x, float y, float z) {
        Vector3f v = m.transformPosition(new Vector3f(x, y, z));
        return new Vec3(v.x, v.y, v.z);
    }

    static void near(Vec3 e, Vec3 a) {
        assertTrue(e.distanceTo(a) < 1e-3, e + " vs " + a);
    }

    // a point fixed to the first-person camera: +x is its right
    static Vec3 cam(float side) {
        // Rotates the offset (side, -1.15, -1) by the camera rotation and adds the camera
        // position; side 1.75 is where the main-hand rope ends and -1.75 the off-hand one.
        return MC.gameRenderer.getMainCamera().getPosition().add(at(new org.joml.Matrix4f().rotation(MC.gameRenderer.getMainCamera().rotation()), side, -1.15f, -1));
    }

    static void assertNative(List<Vec3> r) {
        // A native rope has one point per started block of span plus three; a 4.2-block span gives
        // ceil 5 + 3 = 8 points.
        assertEquals(Math.ceil(r.get(0).distanceTo(r.get(r.size() - 1))) + 3, r.size());
    }

    @Test
    void j14SwingDartDrawsAddonModelsBackedOffAndItsRopeBendsFromTheHand() {
        wall(-3, 3, 8, 8);
        // Fires the grapple into the wall at z 8 and lets it fly for 8 ticks, then adds two
        // columns for the rope to wrap around.
        shoot(AddonGancho.GRAPPLE_SWING.get(), 0.5, 3.5, 8, 8);
        wall(1, 1, 5, 5);
        wall(3, 3, 2, 2);
        for (int i = 1; i < 18; i++) { // the player walks east: the rope wraps on both columns
            Game.localPlayer().setPos(0.5 + i * 0.25, 0, 0.5);
            Game.tick();
        }
        LaunchedPlungerEntity d = launched();
        List<Draw> draws = render(d);
        assertEquals("[test_dart_body, test_dart_joint, test_dart_spool]", names(draws));
        assertTrue(d.isPlunged());
        near(new Vec3(0, 0, 0.125), at(draws.get(0).pose(), .5f, .5f, .5f)); // 2 px out of the north face
        // Four wrap points: the two ends and the two column wraps.
        List<Vec3> r = rope(), w = SwingHookHandler.wrapPoints(d.getId(), 0);
        assertEquals(4, w.size());
        int at = 0;
        for (Vec3 n : w.subList(1, w.size() - 1)) { // the wrap points in order, from the dart to the hand
            while (at < r.size() && r.get(at).distanceTo(n) > 1e-6) at++;
            assertTrue(at < r.size());
        }
        near(d.getAttachmentPos(), r.get(0));
        near(cam(1.75f), r.get(r.size() - 1));
        // The end points are doubled at both ends, and every inner step is at most 0.5 blocks.
        assertEquals(r.get(0), r.get(1));
        assertEquals(r.get(r.size() - 1), r.get(r.size() - 2));
        for (int i = 2; i < r.size() - 1; i++) assertTrue(r.get(i - 1).distanceTo(r.get(i)) <= 0.5 + 1e-9);
    }

    @Test
    void j14NativeRopeWithoutUsableNodesOffHandStartsLeftStockDartsKeepSimulatedModels() {
        wall(-3, 3, 8, 8);
        shoot(AddonGancho.GRAPPLE_SWING.get(), 0.5, 3.5, 8, 8);
        render(launched());
        assertNative(rope()); // no interior node
        wall(0, 0, 5, 5);
        Game.tick(2);
        LaunchedPlungerEntity d = launched();
        d.setPos(250.5, 3.5, 7.9); // the nodes are 200+ blocks off the dart
        d.setOldPosAndRot();
        render(d);
        assertNative(rope());

        // In a new world, attacking with the grapple in the off hand must return false yet still
        // put a dart out, whose rope ends at the left camera point.
        Game.newWorld();
        Game.hold(OFF_HAND, new ItemStack(AddonGancho.GRAPPLE_SWING.get()));
        Game.tick(6);
        Game.aim(Game.localPlayer(), new Vec3(0.5, 40, 20));
        assertFalse(Game.attack());
        Game.tick(2);
        render(client(LaunchedPlungerEntity.class));
        List<Vec3> r = rope();
        near(cam(-1.75f), r.get(r.size() - 1));

        // Darts from the stock launcher keep the stock body, joint and spool models.
        shoot(SimItems.PLUNGER_LAUNCHER.get(), 0.5, 40, 20, 2);
        assertEquals("[body, joint, spool]", names(render(launched())));
    }

    @Test
    void j15GrappleDrawsItsHookUntilItsDartIsOutThenRecoilsFiveTicks() {
        // Resets the focus so the check below shows that rendering the held grapple sets it.
        SwingFocus.mainFocus = null;
        shoot(AddonGancho.GRAPPLE_SWING.get(), 0.5, 40, 20, 0);
        ItemStack held = Game.localPlayer().getMainHandItem();
        List<Draw> d = item(held, FIRST_PERSON_RIGHT_HAND);
        // Before the dart launches on the client, the held grapple draws its own model plus the
        // dart's three.
        assertEquals("[grapple_swing, test_dart_body, test_dart_joint, test_dart_spool]", names(d));
        assertNotNull(SwingFocus.mainFocus);
        float rest = d.get(0).pose().m32();
        Game.tick(2); // the dart's launch tick on the client
        d = item(held, FIRST_PERSON_RIGHT_HAND);
        assertEquals("[grapple_swing]", names(d));
        // After launch the dart models are gone and the grapple model's z translation (m32) is
        // 0.18 further; six ticks later it is back at rest.
        assertEquals(rest + 0.18f, d.get(0).pose().m32(), 1e-5);
        Game.tick(6);
        assertEquals(rest, item(held, FIRST_PERSON_RIGHT_HAND).get(0).pose().m32(), 1e-5);
    }

    @Test
    void j15LaunchedPlungerOnTheMainHeldStackOnlyCooldownOfTheRenderedItemOffHandFocus() {
        Item test = AddonGancho.PLUNGER_LAUNCHER_TEST.get();
        Game.hold(OFF_HAND, new ItemStack(test));
        shoot(test, 0.5, 40, 20, 2);
        List<Draw> main = item(Game.localPlayer().getMainHandItem(), FIRST_PERSON_RIGHT_HAND);
        assertEquals(4, main.size()); // model + the second plunger: the first is out
        assertEquals(-0.8125f - 1 / 12f, main.get(1).pose().m32(), 1e-4); // slid 1/12 back: reloading
        // Rendering the off-hand stack in the left-hand context sets only offFocus, and it draws 7
        // models, as the same stack does in the GUI.
        SwingFocus.mainFocus = SwingFocus.offFocus = null;
        assertEquals(7, item(Game.localPlayer().getOffhandItem(), FIRST_PERSON_LEFT_HAND).size());
        assertNotNull(SwingFocus.offFocus);
        assertNull(SwingFocus.mainFocus);
        Game.hold(OFF_HAND, ItemStack.EMPTY);
        assertEquals(7, item(new ItemStack(test), GUI).size());
    }

    // world centre of the connector model (raised 0.3125 from its cable point) and its length axis
    Vec3[] drawn(ConnectorEntity ce) {
        // Model point (0.5, 0.5, 0.5) gives the centre, and its difference to (0.5, 0.5, 1.5)
        // gives the length axis.
        Draw d = render(ce).get(0);
        return new Vec3[] {ce.position().add(at(d.pose(), .5f, .5f, .5f)).add(0, -0.3125, 0), at(d.pose(), .5f, .5f, 1.5f).subtract(at(d.pose(), .5f, .5f, .5f))};
    }

    void outline() {
        LevelRenderer.LINE_BOXES.clear();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), MC.getTimer(), MC.gameRenderer.getMainCamera()));
    }

    @Test
    void j16ConnectorDrawnAtItsThreePlacesAlongTheCableOutlinedByItsModelBoxesUnlessRiding() {
        wall(-5, -5, -2, 8);
        wall(6, 6, -2, 8);
        // Two test-launcher shots into the walls at x -5 and x 6 make one cable across z 3.
        shoot(AddonGancho.PLUNGER_LAUNCHER_TEST.get(), -4, 2.5, 3, 11);
        shoot(AddonGancho.PLUNGER_LAUNCHER_TEST.get(), 6, 2.5, 3, 10);
        Game.localPlayer().setShiftKeyDown(true); // place only
        shoot(AddonGancho.CONECTOR.get(), 0.5, 2.6, 3, 1);
        Game.localPlayer().setShiftKeyDown(false);
        ConnectorEntity ce = client(ConnectorEntity.class);
        Vec3 a = CableMath.worldAttach(ce.getAnchorA()), b = CableMath.worldAttach(ce.getAnchorB());
        Vec3[] c = drawn(ce);
        // The drawn centre lies at t along the cable, and the model's length axis is parallel to
        // the cable in either direction.
        near(a.lerp(b, ce.getT()), c[0]);
        assertEquals(1, Math.abs(c[1].normalize().dot(b.subtract(a).normalize())), 1e-4);
        outline();
        Draw d = render(ce).get(0);
        // The outline gives one line box per model element, and each box's min corner must match
        // that element's from corner (in sixteenths) in world space.
        assertEquals(4, LevelRenderer.LINE_BOXES.size());
        for (int i = 0; i < 4; i++) {
            LevelRenderer.LineBox box = LevelRenderer.LINE_BOXES.get(i);
            float[] f = d.model().elements().get(i).from();
            near(ce.position().add(at(d.pose(), f[0] / 16, f[1] / 16, f[2] / 16)),
                    MC.gameRenderer.getMainCamera().getPosition().add(at(box.pose(), (float) box.minX(), (float) box.minY(), (float) box.minZ())));
        }

        // A second player riding with yaw 90 moves the drawn connector to the remote-rider
        // position.
        Entity other = Game.addServerPlayer(new Vec3(3, 0.5, 2.5));
        ((ConnectorEntity) Game.serverEntity(ce)).setRider(other.getUUID(), 90);
        Game.tick();
        near(ConnectorClipHandler.remoteRiddenConnectorPos(Game.localPlayer().level().getPlayerByUUID(other.getUUID()), 90, a, b, 0), drawn(ce)[0]);

        Game.tick(11); // the other rider lapses; use rides the aimed connector
        Game.useItem(MAIN_HAND);
        // The local player is moved off the connector's point at t; the drawn position must follow
        // the local-rider position, and the outline captured while riding has no boxes.
        Game.localPlayer().setPos(1.5, 0, 0.5); // off its point at T
        Game.localPlayer().setOldPosAndRot();
        Game.aim(Game.localPlayer(), ce.position().add(0, 0.15, 0));
        Vec3 local = ConnectorClipHandler.localRiddenConnectorPos(ce, a, b, 0), at = drawn(ce)[0];
        outline();
        MC.options.keyShift.setDown(true); // get off
        Game.tick();
        assertFalse(ConnectorClipHandler.isRiding());
        near(local, at);
        assertTrue(LevelRenderer.LINE_BOXES.isEmpty());
    }
}
