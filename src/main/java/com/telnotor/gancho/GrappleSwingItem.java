package com.telnotor.gancho;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.mixin_interface.PlayerLaunchedPlungerExtension;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Grappling hook that fires AND retracts. A main-hand right-click fires a dart; the same right-click while that dart is out retracts it. The off-hand dart is fired or retracted through fireOrRetractOffHand. */
public class GrappleSwingItem extends PlungerLauncherTest {


    // Set while fireRaw spawns a dart.
    public static boolean SWING_FIRING = false;

    // Set while fireRaw spawns an off-hand dart.
    public static boolean SWING_OFFHAND = false;
    /**
     * Cached after the first successful lookup. While it stays null, every fire retries the
     * lookup.
     */
    private static EntityType<?> plungerType = null;


    public GrappleSwingItem(Item.Properties properties) {
        super(properties);
    }

    // Sneaking and off-hand use pass; otherwise fire the main-hand dart or retract it if it is out.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Sneaking passes here, so PlungerLauncherTest's sneak cable removal never runs for this
        // item.
        if (player.isShiftKeyDown()) return InteractionResultHolder.pass(held);
        // Off-hand use passes; off-hand darts only go through fireOrRetractOffHand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(held);

        // The main-hand dart is stored on the player.
        PlayerLaunchedPlungerExtension duck = (PlayerLaunchedPlungerExtension) player;
        LaunchedPlungerEntity main = duck.simulated$getLaunchedPlunger();
        // A removed dart still held in the player field counts as not out, so the next click
        // fires.
        boolean mainOut = main != null && !main.isRemoved();

        if (mainOut) {
            if (!level.isClientSide) {
                main.discard();
                duck.simulated$setLaunchedPlunger(null);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        AddonGancho.SOUND_CLIP_DETACH.get(), SoundSource.PLAYERS, 1f, 1f);
                // Tells the client about the changed hook state.
                if (player instanceof ServerPlayer sp) AddonGanchoNet.sendHookIds(sp);
            }
            // Runs on both sides so the next click is never blocked by a cooldown.
            player.getCooldowns().removeCooldown(this);
            return InteractionResultHolder.success(held);
        }

        // On the client fireRaw returns null at once, yet success is still returned on both sides.
        fireRaw(level, player, hand, false);
        return InteractionResultHolder.success(held);
    }

    /** Server only: fires a dart from the given hand, plays the fire sounds and damages the item. Off-hand darts are not stored as the player's launched plunger. Returns the dart or null on failure. */
    LaunchedPlungerEntity fireRaw(Level level, Player player, InteractionHand hand, boolean offHand) {
        if (level.isClientSide) return null;
        var info = getCorrectionInfo(player, hand);
        Vec3 barrelPos = info.barrelPos();
        Vec3 motion = info.motion();

        // Fall back to a plain shot from the eyes when the corrected motion is
        // missing or points away from where the player is looking.
        Vec3 look = player.getLookAngle();
        // A dot product below 0.6 means the motion is more than about 53 degrees off the look
        // direction. The fallback speed of 1.35 is lower than LAUNCH_SPEED.
        if (motion.lengthSqr() < 1.0e-6 || motion.normalize().dot(look) < 0.6) {
            barrelPos = player.getEyePosition();
            motion = look.scale(1.35);
        }
        level.playSound(null, barrelPos.x, barrelPos.y, barrelPos.z,
                AddonGancho.SOUND_FIRE.get(), SoundSource.PLAYERS, 1f, 1f);
        level.playSound(null, barrelPos.x, barrelPos.y, barrelPos.z,
                AddonGancho.SOUND_ROPE.get(), SoundSource.PLAYERS, 1f, 1f);
        // Looked up lazily by id.
        if (plungerType == null) plungerType = EntityType.byString("simulated:launched_plunger").orElse(null);
        // The fire sounds have already played, so a failed lookup is still audible.
        if (plungerType == null) return null;
        // The flags are only true while the dart is created and added. finally clears them even on
        // the early return below or an exception.
        FIRING = true;
        SWING_FIRING = true;
        SWING_OFFHAND = offHand;
        LaunchedPlungerEntity p;
        try {
            Entity ent = plungerType.create(level);
            if (!(ent instanceof LaunchedPlungerEntity)) return null;
            p = (LaunchedPlungerEntity) ent;
            p.setPos(barrelPos);
            // shootFromRotation's velocity is replaced by setDeltaMovement. setOldPosAndRot comes
            // after it so the first frame does not interpolate from a stale pose.
            p.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 0.5F, 0.0F);
            p.setOldPosAndRot();
            p.setDeltaMovement(motion);
            p.setOwner(player);
            p.setData(LaunchedPlungerEntity.IS_FIRST, true);
            level.addFreshEntity(p);
        } finally {
            FIRING = false;
            SWING_FIRING = false;
            SWING_OFFHAND = false;
        }
        // Only the main-hand dart is stored on the player; findOffHook locates the off-hand one.
        if (!offHand) {
            ((PlayerLaunchedPlungerExtension) player).simulated$setLaunchedPlunger(p);
        }
        // One durability point per shot, so 450 durability gives 450 shots. Retracting costs
        // nothing.
        player.getItemInHand(hand).hurtAndBreak(1, player,
                LivingEntity.getSlotForHand(hand));
        player.getCooldowns().removeCooldown(this);

        if (player instanceof ServerPlayer sp) AddonGanchoNet.sendHookIds(sp);
        return p;
    }

    /** Finds an off-hand swing dart owned by this player within 130 blocks, or null. */
    public static LaunchedPlungerEntity findOffHook(Player player) {
        // Only darts within 130 blocks of the player's box are found. A dart farther away is not
        // retracted, and a new one is fired instead.
        AABB box = player.getBoundingBox().inflate(130.0);
        for (LaunchedPlungerEntity e : player.level().getEntitiesOfClass(LaunchedPlungerEntity.class, box)) {
            // Owner is compared by reference to this player instance.
            if (!e.isRemoved() && e.getOwner() == player && ((TestDartAccess) e).addonGancho$isSwingDart()
                    && ((TestDartAccess) e).addonGancho$isOffHandHook()) {
                return e;
            }
        }
        return null;
    }

    /** Fire the swing dart from the server when this item is held in OFF_HAND; if one is already out, RETRACT it instead. */
    public static void fireOrRetractOffHand(ServerPlayer player) {
        ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
        // Does nothing unless the off hand holds a GrappleSwingItem.
        if (!(off.getItem() instanceof GrappleSwingItem item)) return;
        Level level = player.level();
        LaunchedPlungerEntity cur = findOffHook(player);
        if (cur != null && !cur.isRemoved()) {
            cur.discard();
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    AddonGancho.SOUND_CLIP_DETACH.get(),
                    SoundSource.PLAYERS, 1f, 1f);
            AddonGanchoNet.sendHookIds(player);
            return;
        }
        item.fireRaw(level, player, InteractionHand.OFF_HAND, true);
    }
}
