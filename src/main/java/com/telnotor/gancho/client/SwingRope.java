package com.telnotor.gancho.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Rope from an anchor to the player that wraps around block edges it swings into and unwraps when it swings back. */
public class SwingRope {

    /** Most points a rope holds (the server refuses longer owner_wrap chains). */
    private static final int MAX_POINTS = 80;
    /** How far a wrap point sits outside both faces of its block edge (blocks). */
    private static final double EDGE_OFFSET = 0.05;
    /** Wraps added at most per end and update. */
    private static final int MAX_WRAPS_PER_STEP = 8;

    private final Level level;
    /** Anchor, wrap points..., player (size 2 = no wrap). A new list after every change. */
    public List<Vec3> segments;
    /** Outward direction of each wrap point's edge (null at the two ends). */
    private List<Vec3> outs;
    /** Whether wrap points next to the anchor / the player may come off again. */
    public boolean anchorUnwrap = true;
    public boolean playerUnwrap = true;

    public SwingRope(Level level, Vec3 anchor, Vec3 player) {
        this.level = level;
        this.segments = new ArrayList<>(List.of(anchor, player));
        this.outs = new ArrayList<>(Collections.nCopies(2, (Vec3) null));
    }

    /** Moves both ends, wrapping where the end segments now cut a block and unwrapping where they swung back. */
    public void update(Vec3 anchor, Vec3 player, double maxLength) {
        List<Vec3> pts = new ArrayList<>(segments), out = new ArrayList<>(outs);
        wrapEnd(pts, out, player, maxLength, true);
        if (playerUnwrap) unwrapEnd(pts, out);
        // The anchor end is the same work on the reversed chain.
        pts = reversed(pts);
        out = reversed(out);
        wrapEnd(pts, out, anchor, maxLength, false);
        if (anchorUnwrap) unwrapEnd(pts, out);
        segments = reversed(pts);
        outs = reversed(out);
    }

    /** Routes a straight rope that already passes through blocks around their edges. */
    public void seedWrap(Vec3 anchor, Vec3 player) {
        List<Vec3> pts = new ArrayList<>(List.of(anchor, player));
        List<Vec3> out = new ArrayList<>(Collections.nCopies(2, (Vec3) null));
        int i = 0;
        for (int guard = 0; i < pts.size() - 1 && pts.size() < MAX_POINTS && guard < 4 * MAX_POINTS; guard++) {
            Vec3[] w = segmentHitsBlock(level, pts.get(i), pts.get(i + 1)) ? edgeWrap(pts.get(i), pts.get(i + 1)) : null;
            if (w == null) { i++; continue; }
            pts.add(i + 1, w[0]);
            out.add(i + 1, w[1]);
        }
        // Pull it tight: drop wrap points whose neighbours see each other.
        for (i = 1; i < pts.size() - 1; ) {
            if (segmentHitsBlock(level, pts.get(i - 1), pts.get(i + 1))) i++;
            else { pts.remove(i); out.remove(i); }
        }
        segments = pts;
        outs = out;
    }

    /** The wrap point next to the player (the anchor when unwrapped). */
    public Vec3 closest() {
        return segments.get(segments.size() - 2);
    }

    /** Rope length from the anchor to {@link #closest()}. */
    public double getDistToAnchor() {
        return pathLength(segments, segments.size() - 2);
    }

    /** Swaps the two ends. */
    public void reverse() {
        segments = reversed(segments);
        outs = reversed(outs);
    }

    /** Whether segment a-b passes through a solid block. */
    public static boolean segmentHitsBlock(Level level, Vec3 a, Vec3 b) {
        return level.clip(new ClipContext(a, b, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                CollisionContext.empty())).getType() == HitResult.Type.BLOCK;
    }

    // Moves the last point to newEnd; while the last segment cuts a block, adds a wrap point at the
    // edge the sweep from the old end first met (none past maxLength along the rope from the anchor).
    private void wrapEnd(List<Vec3> pts, List<Vec3> out, Vec3 newEnd, double maxLength, boolean playerEnd) {
        Vec3 clear = pts.get(pts.size() - 1);
        pts.set(pts.size() - 1, newEnd);
        for (int i = 0; i < MAX_WRAPS_PER_STEP && pts.size() < MAX_POINTS; i++) {
            int n = pts.size();
            Vec3 pivot = pts.get(n - 2);
            if (!segmentHitsBlock(level, pivot, newEnd)) return;
            Vec3 blocked = newEnd;
            if (clear != null && !segmentHitsBlock(level, pivot, clear)) {
                // Bisect the sweep for the end position where the rope first touches the block.
                for (int k = 0; k < 14; k++) {
                    Vec3 mid = clear.lerp(blocked, 0.5);
                    if (segmentHitsBlock(level, pivot, mid)) blocked = mid;
                    else clear = mid;
                }
            } else {
                clear = null;
            }
            Vec3[] w = edgeWrap(pivot, blocked);
            if (w == null) return;
            double along = playerEnd ? pathLength(pts, n - 2) + pivot.distanceTo(w[0]) : newEnd.distanceTo(w[0]);
            if (along > maxLength) return;
            pts.add(n - 1, w[0]);
            out.add(n - 1, w[1]);
        }
    }

    // Drops wrap points next to the last point once the rope no longer turns toward their block
    // (it swung back past straight) and the straight segment past them is clear.
    private void unwrapEnd(List<Vec3> pts, List<Vec3> out) {
        while (pts.size() > 2) {
            int n = pts.size();
            Vec3 w = pts.get(n - 2), o = out.get(n - 2);
            Vec3 in = w.subtract(pts.get(n - 3)), next = pts.get(n - 1).subtract(w);
            // The edge runs along the axis where the outward direction is 0; the block lies at -o.
            Vec3 edge = new Vec3(o.x == 0 ? 1 : 0, o.y == 0 ? 1 : 0, o.z == 0 ? 1 : 0);
            boolean wrapped = turn(in, next, edge) * turn(in, o.scale(-1), edge) > 0;
            if (wrapped || segmentHitsBlock(level, pts.get(n - 3), pts.get(n - 1))) return;
            pts.remove(n - 2);
            out.remove(n - 2);
        }
    }

    // Which way the rope turns from u to v, seen along the edge axis e.
    private static double turn(Vec3 u, Vec3 v, Vec3 e) {
        return e.x * (u.y * v.z - u.z * v.y) + e.y * (u.z * v.x - u.x * v.z) + e.z * (u.x * v.y - u.y * v.x);
    }

    // The wrap point {point, outward} just outside the convex edge, of the first block a-b hits,
    // that a reaches and that lies nearest the segment; null if none fits.
    private Vec3[] edgeWrap(Vec3 a, Vec3 b) {
        BlockHitResult hit = level.clip(new ClipContext(a, b, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                CollisionContext.empty()));
        if (hit.getType() != HitResult.Type.BLOCK) return null;
        BlockPos bp = hit.getBlockPos();
        double[] o = {a.x - bp.getX(), a.y - bp.getY(), a.z - bp.getZ()}, d = {b.x - a.x, b.y - a.y, b.z - a.z};
        Vec3 c = new Vec3(bp.getX() + 0.5, bp.getY() + 0.5, bp.getZ() + 0.5);
        Vec3[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (int ax = 0; ax < 3; ax++) {
            int p = (ax + 1) % 3, q = (ax + 2) % 3;
            for (int corner = 0; corner < 4; corner++) {
                int vp = corner & 1, vq = corner >> 1;
                // Closest approach of the segment to the edge line {p = vp, q = vq}.
                double op = o[p] - vp, oq = o[q] - vq, den = d[p] * d[p] + d[q] * d[q];
                double t = den < 1.0e-12 ? 0 : Math.max(0, Math.min(1, -(op * d[p] + oq * d[q]) / den));
                double s = o[ax] + t * d[ax], along = Math.max(0, Math.min(1, s));
                double dist = sq(op + t * d[p]) + sq(oq + t * d[q]) + sq(s - along);
                if (dist >= bestDist) continue;
                double[] e = {0, 0, 0}, np = {0, 0, 0}, nq = {0, 0, 0};
                e[ax] = along; e[p] = vp; e[q] = vq;
                np[p] = vp * 2 - 1; nq[q] = vq * 2 - 1;
                Vec3 out = new Vec3(np[0] + nq[0], np[1] + nq[1], np[2] + nq[2]);
                Vec3 w = c.add(e[0] - 0.5, e[1] - 0.5, e[2] - 0.5).add(out.scale(EDGE_OFFSET));
                // Only convex edges: the point and both face neighbours across the edge are free,
                // and the rope reaches the point from a without passing a block.
                if (w.distanceToSqr(a) < 1.0e-4 || w.distanceToSqr(b) < 1.0e-4 || solidAt(w)
                        || solidAt(c.add(np[0], np[1], np[2])) || solidAt(c.add(nq[0], nq[1], nq[2]))
                        || segmentHitsBlock(level, a, w)) continue;
                bestDist = dist;
                best = new Vec3[] {w, out};
            }
        }
        return best;
    }

    // A point is in a solid block when a tiny clip starting there hits.
    private boolean solidAt(Vec3 p) {
        return segmentHitsBlock(level, p, p.add(1.0e-3, 1.0e-3, 1.0e-3));
    }

    // Rope length from the first point to point {@code last}.
    private static double pathLength(List<Vec3> pts, int last) {
        double d = 0;
        for (int i = 0; i < last; i++) d += pts.get(i).distanceTo(pts.get(i + 1));
        return d;
    }

    private static List<Vec3> reversed(List<Vec3> list) {
        List<Vec3> r = new ArrayList<>(list);
        Collections.reverse(r);
        return r;
    }

    private static double sq(double v) {
        return v * v;
    }
}
