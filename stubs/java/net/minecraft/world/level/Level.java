// Stand-in for Minecraft's net.minecraft.world.level.Level: solid full blocks, the entity list and played sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockAndTintGetter {
    public final boolean isClientSide;
    public final Random random = new Random();
    public final List<PlayedSound> sounds = new ArrayList<>();
    private final Set<BlockPos> solids;
    private final List<Entity> entities = new ArrayList<>();

    // A played sound as the level heard it.
    public record PlayedSound(SoundEvent sound, double x, double y, double z) {}

    // blocks: the set of solid block positions (shared by the two sides of one world).
    protected Level(boolean isClientSide, Set<BlockPos> blocks) {
        this.isClientSide = isClientSide;
        this.solids = blocks == null ? new HashSet<>() : blocks;
    }

    // ---- blocks

    public boolean isSolid(BlockPos pos) { return solids.contains(pos); }

    // The live set of solid positions (shared with the client level of the same world).
    public Set<BlockPos> blocks() { return solids; }

    public void setSolid(BlockPos pos, boolean solid) {
        if (solid) solids.add(pos);
        else solids.remove(pos);
    }

    public boolean isLoaded(BlockPos pos) { return true; }

    // Walks the voxels from start to end: the first solid one is a BLOCK hit on its entry face, else MISS at the end.
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        if (d.lengthSqr() < 1.0E-14) return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
        // As the game does, a point a hair past the start is tested first (a start on a face is outside the block
        // it leaves), then only faces strictly between the two ends.
        Vec3 s0 = from.add(d.scale(1.0E-7));
        int[] p = {Mth.floor(s0.x), Mth.floor(s0.y), Mth.floor(s0.z)};
        double[] dir = {d.x, d.y, d.z}, start = {s0.x, s0.y, s0.z};
        Direction along = nearest(d);
        BlockPos pos = new BlockPos(p[0], p[1], p[2]);
        if (isSolid(pos)) return new BlockHitResult(from, along.getOpposite(), pos, true);
        double[] tMax = new double[3], tDelta = new double[3];
        for (int a = 0; a < 3; a++) {
            if (dir[a] == 0) {
                tMax[a] = tDelta[a] = Double.POSITIVE_INFINITY;
            } else {
                double next = dir[a] > 0 ? p[a] + 1 - start[a] : start[a] - p[a];
                tDelta[a] = 1.0 / Math.abs(dir[a]);
                tMax[a] = next * tDelta[a];
            }
        }
        while (true) {
            int a = tMax[0] <= tMax[1] ? (tMax[0] <= tMax[2] ? 0 : 2) : (tMax[1] <= tMax[2] ? 1 : 2);
            double t = tMax[a];
            if (t > 1.0 - 2.0E-7) return BlockHitResult.miss(to, along, BlockPos.containing(to.x, to.y, to.z));
            p[a] += dir[a] > 0 ? 1 : -1;
            tMax[a] += tDelta[a];
            pos = new BlockPos(p[0], p[1], p[2]);
            if (isSolid(pos)) {
                Direction face = a == 0 ? (dir[0] > 0 ? Direction.WEST : Direction.EAST)
                        : a == 1 ? (dir[1] > 0 ? Direction.DOWN : Direction.UP) : (dir[2] > 0 ? Direction.NORTH : Direction.SOUTH);
                double[] hit = {s0.x + d.x * t, s0.y + d.y * t, s0.z + d.z * t};
                hit[a] = dir[a] > 0 ? p[a] : p[a] + 1;
                return new BlockHitResult(new Vec3(hit[0], hit[1], hit[2]), face, pos, false);
            }
        }
    }

    private static Direction nearest(Vec3 d) {
        double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
        if (ax >= ay && ax >= az) return d.x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return d.y > 0 ? Direction.UP : Direction.DOWN;
        return d.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities

    // The live list of entities in this level.
    public List<Entity> getEntities() { return entities; }

    public boolean addFreshEntity(Entity e) {
        if (e.isRemoved() || entities.contains(e)) return false;
        entities.add(e);
        return true;
    }

    // Called by Entity.discard.
    public void removeEntity(Entity e) { entities.remove(e); }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id)) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        return getEntitiesOfClass(cls, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (cls.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        }
        return out;
    }

    public abstract List<? extends Player> players();

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    // The nearest player within the distance (-1: any distance).
    public Player getNearestPlayer(Entity from, double maxDist) {
        Player best = null;
        double bestSq = -1;
        for (Player p : players()) {
            double sq = p.distanceToSqr(from.getX(), from.getY(), from.getZ());
            if ((maxDist < 0 || sq < maxDist * maxDist) && (bestSq < 0 || sq < bestSq)) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    // One tick of every entity (old position kept first, as the game does).
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) continue;
            e.setOldPosAndRot();
            e.tickCount++;
            e.tick();
        }
    }

    // ---- sounds

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(sound, x, y, z));
    }
}
