// Stand-in for Sable's ActiveSableCompanion: the sub-levels of each level and the queries across them.
package dev.ryanhcode.sable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ActiveSableCompanion {
    // Sub-levels per world: both sides of one world share its block set, so they see the same sub-levels;
    // a fresh world starts with none.
    private record World(WeakReference<Set<BlockPos>> blocks, List<SubLevel> subLevels) {}

    private final List<World> worlds = new ArrayList<>();

    private synchronized List<SubLevel> of(Level level, boolean create) {
        Set<BlockPos> blocks = level.blocks();
        worlds.removeIf(w -> w.blocks.get() == null);
        for (World w : worlds) {
            if (w.blocks.get() == blocks) return w.subLevels;
        }
        if (!create) return List.of();
        World w = new World(new WeakReference<>(blocks), new ArrayList<>());
        worlds.add(w);
        return w.subLevels;
    }

    public synchronized void add(Level level, SubLevel subLevel) {
        of(level, true).add(subLevel);
    }

    // The level's sub-levels (a copy).
    public synchronized List<SubLevel> getAll(Level level) {
        return new ArrayList<>(of(level, false));
    }

    // The sub-level whose plot holds the point, or null.
    public SubLevel getContaining(Level level, Vec3 pos) {
        for (SubLevel s : getAll(level)) {
            if (s.plotContains(pos)) return s;
        }
        return null;
    }

    public SubLevel getContaining(Entity entity) {
        return getContaining(entity.level(), entity.position());
    }

    // A point inside a plot, moved to where the sub-level shows it in the world; other points as they are.
    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevel s = getContaining(level, pos);
        return s == null ? pos : s.logicalPose().transformPosition(pos);
    }

    public double distanceSquaredWithSubLevels(Level level, Vec3 a, Vec3 b) {
        return projectOutOfSubLevel(level, a).distanceToSqr(projectOutOfSubLevel(level, b));
    }

    // The sub-levels whose world box meets the query box.
    public Iterable<SubLevel> getAllIntersecting(Level level, BoundingBox3dc box) {
        List<SubLevel> out = new ArrayList<>();
        for (SubLevel s : getAll(level)) {
            if (s.boundingBox().intersects(box)) out.add(s);
        }
        return out;
    }
}
