package com.telnotor.gancho;

import com.simibubi.create.content.equipment.zapper.ShootableGadgetItemMethods;
import com.simibubi.create.foundation.utility.RaycastHelper;

import dev.ryanhcode.sable.Sable;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.content.items.plunger_launcher.PlungerLauncherItem;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.NotNull;

/** Plunger launcher variant for the grappling hook. Sneak + right-click removes the dart cable the player is looking at. */
public class PlungerLauncherTest extends PlungerLauncherItem {

    /**
     * Range of the aim raycast. Past 72 blocks, the motion simply follows the look direction.
     */
    private static final double LAUNCH_RANGE = 72.0;
    // Set while this item fires through the parent's use.
    public static boolean FIRING = false;

    private static final double LAUNCH_SPEED = 2.5;

    /** Maximum distance at which a looked-at cable can be removed. */
    private static final double CABLE_REMOVE_RANGE = 20.0;

    /** Maximum distance between the look ray and a cable point for the cable to count as aimed at. */
    private static final double CABLE_AIM_TOLERANCE = 1.5;

    public PlungerLauncherTest(Item.Properties properties) {
        super(properties);
    }

    /** Barrel position (clipped against blocks and projected out of Sable sub-levels) and launch motion aimed at the block the player looks at within LAUNCH_RANGE. */
    @NotNull
    public BarrelAndCorrectionInfo getCorrectionInfo(Player player, InteractionHand hand) {
        Level level = player.level();
        // The barrel offset is mirrored for the off hand by passing whether the main hand is used.
        Vec3 barrelPos = ShootableGadgetItemMethods.getGunBarrelVec(player, hand == InteractionHand.MAIN_HAND,
                new Vec3(0.825F, -0.3F, 1.5F));
        // Clipping from the eyes to the barrel keeps the spawn point out of blocks between them.
        barrelPos = level.clip(new ClipContext(player.getEyePosition(), barrelPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty())).getLocation();
        barrelPos =  Sable.HELPER.projectOutOfSubLevel(level, barrelPos);
        Vec3 motion = player.getLookAngle().scale(LAUNCH_SPEED);
        BlockHitResult hit = RaycastHelper.rayTraceRange(level, player, LAUNCH_RANGE);
        if (hit != null) {
            Vec3 projectedHit =  Sable.HELPER.projectOutOfSubLevel(level, hit.getLocation());
            // Aims straight from the barrel at the hit at speed 2.5. If the hit equals the barrel,
            // normalize yields zero, and fireRaw's fallback applies.
            motion = projectedHit.subtract(barrelPos).normalize().scale(LAUNCH_SPEED);
        }
        return new BarrelAndCorrectionInfo(barrelPos, motion);
    }


    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) removeLookedCable(level, player);
            // sidedSuccess returns success on the client and consume on the server.
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
        }
        // FIRING is true only for the duration of the parent's use; finally resets it even if that
        // throws.
        FIRING = true;
        try {
            return super.use(level, player, hand);
        } finally {
            FIRING = false;
        }
    }

    // Samples 25 points along each test-dart cable and removes the cable whose point lies closest to the look ray.
    private void removeLookedCable(Level level, Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(CABLE_REMOVE_RANGE));
        // Inflated by 3.5 blocks, so darts slightly off the look segment still get tested.
        AABB box = new AABB(eye, end).inflate(CABLE_AIM_TOLERANCE + 2.0);
        LaunchedPlungerEntity best = null;
        // Starting at the tolerance means only points closer than 1.5 blocks to the ray can be
        // picked.
        double bestAim = CABLE_AIM_TOLERANCE;
        for (LaunchedPlungerEntity e :
                level.getEntitiesOfClass(
                        LaunchedPlungerEntity.class, box)) {
            if (e.isRemoved() || !((TestDartAccess) e).addonGancho$isTestDart()) continue;
            LaunchedPlungerEntity other = e.getOther();
            if (other == null || other.isRemoved()) continue;
            Vec3 a = e.position(), b = other.position();
            // 25 samples at i/24, so a 48-block cable is checked every 2 blocks. A cable may be
            // visited from both of its darts.
            for (int i = 0; i <= 24; i++) {
                Vec3 pt = a.lerp(b, i / 24.0);
                if (eye.distanceTo(pt) > CABLE_REMOVE_RANGE) continue;
                double along = pt.subtract(eye).dot(look);
                // Points behind the eye are ignored.
                if (along <= 0.0) continue;
                // Perpendicular distance from the point to the look ray.
                double aim = pt.subtract(eye).subtract(look.scale(along)).length();
                if (aim < bestAim) { bestAim = aim; best = e; }
            }
        }
        if (best != null) {
            LaunchedPlungerEntity other = best.getOther();
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    AddonGancho.SOUND_CLIP_DETACH.get(),
                    SoundSource.PLAYERS, 1f, 1f);
            best.discard();
            // Both darts are removed, so no half cable remains.
            if (other != null && !other.isRemoved()) other.discard();
        }
    }
}
