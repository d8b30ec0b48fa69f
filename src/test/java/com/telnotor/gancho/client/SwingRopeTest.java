package com.telnotor.gancho.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** SwingRope's wrapping rules, in a level of the stand-in game, all at height 5.5. */
class SwingRopeTest {

    // A wall one block thick (x 0..1) ending at z = 1; the anchor is on its west side.
    private static final Vec3 ANCHOR = new Vec3(-3, 5.5, -2);
    /**
     * The wall ends at z = 1, since its blocks run from z -10 to 0.
     */
    private static final Vec3 BEFORE = new Vec3(-1, 5.5, 3);       // past the wall's end: straight rope
    private static final Vec3 ROUND_ONE = new Vec3(3, 5.5, 2);     // east, seen around the end's west edge
    private static final Vec3 BEHIND = new Vec3(3, 5.5, -2);       // east, behind both edges of the end
    /**
     * These are the corners (0,1) and (1,1) of the wall's end, each pushed 0.05 outward.
     */
    private static final Vec3 WEST_EDGE = new Vec3(-0.05, 5.5, 1.05);
    private static final Vec3 EAST_EDGE = new Vec3(1.05, 5.5, 1.05);

    private Level level;

    @BeforeEach
    void world() {
        Game.start();
        Game.newWorld();
        level = Game.serverLevel();
    }

    private void wall() {
        for (int y = 0; y < 10; y++) for (int z = -10; z <= 0; z++) level.setSolid(new BlockPos(0, y, z), true);
    }

    private static void near(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < 1.0e-3, "expected " + expected + " but was " + actual);
    }

    // No segment of the chain passes a solid block.
    private void assertClear(List<Vec3> chain) {
        for (int i = 0; i + 1 < chain.size(); i++) assertFalse(SwingRope.segmentHitsBlock(level, chain.get(i), chain.get(i + 1)));
    }

    private SwingRope swungTo(Vec3 player, double maxLen) {
        SwingRope rope = new SwingRope(level, ANCHOR, BEFORE);
        // Starting from a straight rope, only the move to the player can wrap.
        rope.update(ANCHOR, BEFORE, maxLen);
        assertEquals(2, rope.segments.size());
        rope.update(ANCHOR, player, maxLen);
        return rope;
    }

    @Test
    void wrapsAtTheEdgeItSwingsPastAndUnwrapsWhenSwungBack() {
        wall();
        SwingRope rope = swungTo(ROUND_ONE, 1000);
        assertEquals(3, rope.segments.size());
        near(WEST_EDGE, rope.closest());
        // sqrt(2.95² + 3.05²) ≈ 4.24.
        assertEquals(ANCHOR.distanceTo(WEST_EDGE), rope.getDistToAnchor(), 1.0e-3);
        near(ROUND_ONE, rope.segments.get(2));

        rope.update(ANCHOR, BEFORE, 1000);
        assertEquals(List.of(ANCHOR, BEFORE), rope.segments);
        // With no wrap the distance to the anchor is 0.
        assertEquals(0, rope.getDistToAnchor(), 1.0e-9);
    }

    @Test
    void eachEndUnwrapsOnlyWhileItsFlagIsSet() {
        wall();
        SwingRope rope = swungTo(BEHIND, 1000);
        // The rope runs from the anchor round the west edge, then the east edge, to the player.
        assertEquals(4, rope.segments.size());
        near(WEST_EDGE, rope.segments.get(1));
        near(EAST_EDGE, rope.segments.get(2));

        // The player swings back: the wrap next to the player stays, and the one next to the anchor is still needed.
        rope.playerUnwrap = false;
        rope.update(ANCHOR, BEFORE, 1000);
        assertEquals(4, rope.segments.size());

        rope.playerUnwrap = true;
        rope.update(ANCHOR, BEFORE, 1000);
        assertEquals(2, rope.segments.size());

        // The anchor moves round the wall's end: the wrap next to it stays while its flag is off.
        rope = swungTo(ROUND_ONE, 1000);
        rope.anchorUnwrap = false;
        rope.update(BEFORE, ROUND_ONE, 1000);
        assertEquals(3, rope.segments.size());
        rope.anchorUnwrap = true;
        rope.update(BEFORE, ROUND_ONE, 1000);
        assertEquals(List.of(BEFORE, ROUND_ONE), rope.segments);
    }

    @Test
    void aRopeRoundABarWrapsOnlyAtEdgesItReaches() {
        // A one-block bar, the hook above it; the rope is first seen through the bar (the hook plunged in
        // one tick), then the player swings out from under the bar: no segment may pass the block.
        level.setSolid(new BlockPos(0, 3, 5), true);
        Vec3 hook = new Vec3(0.5, 5.5, 6.5);
        SwingRope rope = new SwingRope(level, hook, new Vec3(0.5, 0.5, 4));
        for (int step = 0; step < 12; step++) {
            rope.update(hook, new Vec3(0.5, 0.5, 4 - 0.3 * step), 1000);
            assertClear(rope.segments);
        }
    }

    @Test
    void noWrapPastMaxLengthAndAtMostEightyPoints() {
        wall();
        assertEquals(2, swungTo(ROUND_ONE, 3.0).segments.size()); // the edge is 4.24 along the rope

        // A player circling a pole winds the rope on, four wraps a lap, up to the bound.
        Game.newWorld();
        level = Game.serverLevel();
        // This is a one-block pole at x 0, z 0.
        for (int y = 0; y < 10; y++) level.setSolid(new BlockPos(0, y, 0), true);
        Vec3 anchor = new Vec3(-4, 5.5, 0.5);
        SwingRope rope = new SwingRope(level, anchor, new Vec3(0.5, 5.5, 3));
        int most = 0;
        // 541 steps of 20° make 30 laps, which would be 120 wraps without the cap of 80 points.
        for (int step = 0; step <= 30 * 18; step++) {
            // Starting at 90° puts the player at (0.5, 3), the rope's first position.
            double a = Math.toRadians(90 + 20 * step);
            rope.update(anchor, new Vec3(0.5 + 2.5 * Math.cos(a), 5.5, 0.5 + 2.5 * Math.sin(a)), 1000);
            most = Math.max(most, rope.segments.size());
        }
        assertEquals(80, most);
        assertEquals(80, rope.segments.size());
    }

    @Test
    void seedWrapRoutesAStraightRopeAroundTheBlocksItCrosses() {
        wall();
        // The straight line between these points crosses the wall near z 0.25, so the rope goes
        // round the wall's end at z 1.
        Vec3 anchor = new Vec3(-3, 5.5, 0), player = new Vec3(3, 5.5, 0.5);
        SwingRope rope = new SwingRope(level, anchor, player);
        assertTrue(SwingRope.segmentHitsBlock(level, anchor, player));
        rope.seedWrap(anchor, player);

        assertEquals(4, rope.segments.size());
        near(WEST_EDGE, rope.segments.get(1));
        near(EAST_EDGE, rope.segments.get(2));
        assertClear(rope.segments);
        // Still needed: an update in place keeps it.
        rope.update(anchor, player, 1000);
        assertEquals(4, rope.segments.size());
    }
}
