/*
 * Changes how LaunchedPlungerEntity behaves for darts fired by the test launcher, and leaves most
 * other darts on their usual behaviour. The constructor hook marks such darts with persistent-data
 * tags and matching synced flags. The head-of-tick hook restores those flags, adopts or removes
 * orphaned darts, and breaks over-long cables. The tail-of-tick hook caps speed, sticks the dart
 * to nearby blocks and limits throw distance. Redirects inside the entity's own tick, block-hit
 * and physics code then keep tagged darts alive and change their sounds; the isLoaded and
 * isHolding redirects and the client-side owner redirect also apply to untagged darts.
 */
package com.telnotor.gancho.mixin;

import com.telnotor.gancho.AddonGancho;
import com.telnotor.gancho.AddonGanchoNet;
import com.telnotor.gancho.GrappleSwingItem;
import com.telnotor.gancho.PlungerLauncherTest;
import com.telnotor.gancho.TestDartAccess;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.mixin_interface.PlayerLaunchedPlungerExtension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LaunchedPlungerEntity.class, remap = false)
public class LaunchedPlungerEntityMixin implements TestDartAccess {
    /**
     * Persistent-data keys. NO_JOIN_TAG marks every dart fired by the test launcher and gates
     * nearly every change below; SWING_TAG and OFFHAND_TAG narrow it to swing darts and off-hand
     * swing darts.
     */
    private static final String NO_JOIN_TAG   = "addon_gancho:no_join";
    private static final String SWING_TAG     = "addon_gancho:swing";
    private static final String OFFHAND_TAG = "addon_gancho:offhand";
    /**
     * Synced copies of the three tags, read through the TestDartAccess getters and by the
     * client-side check in the setLaunchedPlunger redirect, which reads these rather than the
     * tags.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> addonGancho$TEST_DART = SynchedEntityData.defineId(LaunchedPlungerEntity.class, EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<Boolean> addonGancho$SWING_DART = SynchedEntityData.defineId(LaunchedPlungerEntity.class, EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<Boolean> addonGancho$OFFHAND = SynchedEntityData.defineId(LaunchedPlungerEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * A plunged pair may grow this many blocks beyond the length stored under CABLE_LEN_TAG before
     * the dart is discarded.
     */
    private static final double  STRETCH_TOLERANCE= 5.0;
    private static final String CABLE_LEN_TAG     = "addon_gancho:cable_len";
    /**
     * MAX_THROW limits swing darts and MAX_THROW_DOUBLE limits all other tagged darts; both are
     * lowered further by the server's simulation distance.
     */
    private static final double  MAX_THROW        = 64.0;
    private static final double MAX_THROW_DOUBLE = 115.0;
    private static final double  MAX_DART_VEL     = 8.0;
    private static final double  CABLE_BREAK_DISTANCE = 110.0;

    /**
     * Appends the three flags, all false, to the entity's synced-data definitions, so every later
     * get or set on these accessors has a defined entry.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"), remap = true)
    private void addonGancho$defineTestDart(SynchedEntityData.Builder builder, CallbackInfo ci) {
        builder.define(addonGancho$TEST_DART, false);
        builder.define(addonGancho$SWING_DART, false);
        builder.define(addonGancho$OFFHAND, false);
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void addonGancho$serverTestTick(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self.level().isClientSide) return;
        if (!self.getPersistentData().getBoolean(NO_JOIN_TAG)) return;

        // The persistent tags are the source of truth: flags only move from false to true here,
        // which restores them whenever the tags exist but the synced values do not.
        if (!self.getEntityData().get(addonGancho$TEST_DART))
            self.getEntityData().set(addonGancho$TEST_DART, true);
        if (self.getPersistentData().getBoolean(SWING_TAG)
                && !self.getEntityData().get(addonGancho$SWING_DART))
            self.getEntityData().set(addonGancho$SWING_DART, true);
        if (self.getPersistentData().getBoolean(OFFHAND_TAG)
                && !self.getEntityData().get(addonGancho$OFFHAND))
            self.getEntityData().set(addonGancho$OFFHAND, true);

        LaunchedPlungerEntity me = (LaunchedPlungerEntity) (Object) this;
        LaunchedPlungerEntity other = me.getOther();
        // A plunged dart with no partner id and no owner is an orphan. getNearestPlayer with -1
        // searches with no distance limit.
        if (me.isPlunged()
                && !me.getData(LaunchedPlungerEntity.OTHER_PLUNGER).isPresent()
                && me.getOwner() == null) {
            boolean swing = self.getPersistentData().getBoolean(SWING_TAG);
            Player near = self.level().getNearestPlayer(me, -1.0);
            // A swing dart is adopted only if the nearest player holds GRAPPLE_SWING; a nearest
            // player holding anything else, or any non-swing orphan, leads to removal below.
            if (swing && near instanceof ServerPlayer sp
                    && sp.isHolding(AddonGancho.GRAPPLE_SWING.get())) {
                me.setOwner(sp);
                /* offhand darts don't claim the player's launched-plunger slot */
                if (!self.getPersistentData().getBoolean(OFFHAND_TAG)) {
                    ((PlayerLaunchedPlungerExtension) sp).simulated$setLaunchedPlunger(me);
                }
                // Sent once the new owner is set, so the player receives hook ids that include
                // this dart.
                AddonGanchoNet.sendHookIds(sp);
            } else if (near == null && swing) {
                // ownerless swing dart with no player around: keep it
            } else {
                me.discard();
                // Cancelling skips the rest of this handler and the entity's own tick for this
                // removed dart.
                ci.cancel();
                return;
            }
        }

        // Each dart of a pair stores its own length on the first tick both are plunged. For
        // example, stored 10 with tolerance 5: a distance of 15.1 discards the dart, 15.0 does
        // not.
        if (me.isPlunged() && other != null && other.isPlunged()) {
            double cur = Math.sqrt(Sable.HELPER.distanceSquaredWithSubLevels(self.level(), me.position(), other.position()));
            if (!self.getPersistentData().contains(CABLE_LEN_TAG)) {
                self.getPersistentData().putDouble(CABLE_LEN_TAG, cur);
            } else if (cur > self.getPersistentData().getDouble(CABLE_LEN_TAG) + STRETCH_TOLERANCE) {

                me.discard();
                ci.cancel();
            }
        }
        // A plunged non-swing dart with no partner is tied to its player owner; it breaks once the
        // eye is more than 110 blocks away, measured through Sable so sub-levels are accounted
        // for.
        if (me.isPlunged() && other == null && !self.getPersistentData().getBoolean(SWING_TAG)) {
            Entity owner = me.getOwner();
            if (owner instanceof Player) {
                double dPlayer = Math.sqrt(
                        Sable.HELPER.distanceSquaredWithSubLevels(
                                self.level(), me.position(), owner.getEyePosition()));
                if (dPlayer > CABLE_BREAK_DISTANCE) {
                    me.discard();
                    ci.cancel();
                }
            }
        }

    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void addonGancho$limitThrowDistance(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;

        // isRemoved skips darts already discarded by the head hook or by the entity's own tick.
        if (self.level().isClientSide || self.isRemoved()) return;

        if (!self.getPersistentData().getBoolean(NO_JOIN_TAG)) return;

        LaunchedPlungerEntity me = (LaunchedPlungerEntity) (Object) this;
        Vec3 vel = me.getDeltaMovement();
        // Non-finite velocity is reset to zero. Otherwise speed is clamped, for example (0, 0, 10)
        // has length 10 > 8 and becomes (0, 0, 8).
        if (!Double.isFinite(vel.x) || !Double.isFinite(vel.y)
                || !Double.isFinite(vel.z)) {
            me.setDeltaMovement(Vec3.ZERO);
        } else if (vel.lengthSqr() > MAX_DART_VEL * MAX_DART_VEL) {
            me.setDeltaMovement(vel.normalize().scale(MAX_DART_VEL));
        }

        if (me.isPlunged()) return;

        Vec3 c = me.position();
        // Casts a 0.35-block ray along each of the six axes from the dart's position. The first
        // block hit, in Direction.values() order, counts as a landing: the entity's plunged fields
        // are set, physics is switched off and motion stops.
        for (Direction dir : Direction.values()) {
            Vec3 to = c.add(dir.getStepX() * .35, dir.getStepY() * .35, dir.getStepZ() * .35);

            var cc = new ClipContext(c, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());

            ((ClipContextExtension) cc).sable$setDoNotProject(true);

            BlockHitResult bhr = self.level().clip(cc);
            if (bhr.getType() == HitResult.Type.BLOCK) {
                me.getEntityData().set(LaunchedPlungerEntity.IS_PLUNGED, true);
                me.getEntityData().set(LaunchedPlungerEntity.PLUNGED_DIRECTION, bhr.getDirection());
                me.getEntityData().set(LaunchedPlungerEntity.PLUNGED_BLOCK_POS, bhr.getBlockPos());
                self.noPhysics = true;
                me.setDeltaMovement(Vec3.ZERO);
                return;
            }
        }

        Entity owner = me.getOwner();
        if (!(owner instanceof Player)) return;
        Vec3 anchor = owner.getEyePosition();

        Vec3 ropeVec = me.position().subtract(anchor);
        double d = ropeVec.length();
        // Guards the division below when the dart sits at the owner's eye.
        if (d < 1.0e-4) return;
        Vec3 dir = ropeVec.scale(1 / d);
        Vec3 motion = me.getDeltaMovement();
        double max = self.getPersistentData().getBoolean(SWING_TAG) ? MAX_THROW : MAX_THROW_DOUBLE;
        if (self.level() instanceof ServerLevel sl && sl.getServer() != null) {
            // Simulation distance is in chunks. At 10 chunks the cap is max(2, 9) * 16 = 144, so
            // 64 or 115 stands. At 4 chunks it is 3 * 16 = 48, which caps both kinds of dart. It
            // never drops below 32 blocks.
            double simBlocks = Math.max(2, sl.getServer().getPlayerList().getSimulationDistance() - 1) * 16.0;
            max = Math.min(max, simBlocks);
        }

        // Beyond the limit only the outward radial part of motion is removed, so the dart can
        // still swing or fall. For example, dir (1, 0, 0) and motion (2, 1, 0) give outward 2 and
        // new motion (0, 1, 0).
        if (d > max) {
            double outward = motion.dot(dir);
            if (outward > 0) me.setDeltaMovement(motion.subtract(dir.scale(outward)));
        }
    }

    /**
     * Reads the synced flag, so the answer is available on both client and server.
     */
    @Override
    public boolean addonGancho$isTestDart() {
        return ((Entity) (Object) this).getEntityData().get(addonGancho$TEST_DART);
    }

    @Override
    public boolean addonGancho$isSwingDart() {
        return ((Entity) (Object) this).getEntityData().get(addonGancho$SWING_DART);
    }

    @Override
    public boolean addonGancho$isOffHandHook() {
        return ((Entity) (Object) this).getEntityData().get(addonGancho$OFFHAND);
    }


    /**
     * Rewrites every getOwner call in the entity's own tick. A plunged dart with no owner reports
     * itself as owner on the client for any dart, and on the server only when tagged, so that
     * tick's checks for a missing owner do not fire.
     */
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Ldev/simulated_team/simulated/content/entities/launched_plunger/LaunchedPlungerEntity;getOwner()Lnet/minecraft/world/entity/Entity;"), remap = false)
    private Entity addonGancho$keepOwnerWhenPlunged(LaunchedPlungerEntity instance) {
        Entity owner = instance.getOwner();
        if (owner == null && instance.isPlunged()) {
            Entity self = (Entity) (Object) this;
            if (self.level().isClientSide || self.getPersistentData().getBoolean(NO_JOIN_TAG)) {
                return instance;
            }
        }
        return owner;
    }


    /**
     * Discard calls inside the entity's own tick do nothing for tagged darts; those darts are
     * removed only by this mixin's own discard calls, which this redirect does not touch.
     */
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Ldev/simulated_team/simulated/content/entities/launched_plunger/LaunchedPlungerEntity;discard()V"), remap = false)
    private void addonGancho$keepPlungedCable(LaunchedPlungerEntity instance) {
        if (((Entity) (Object) this).getPersistentData().getBoolean(NO_JOIN_TAG)) return;
        instance.discard();
    }


    /**
     * On the client, swing darts never become the player's launched plunger. On the server the
     * head-of-tick hook decides this, and it skips off-hand darts.
     */
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Ldev/simulated_team/simulated/mixin_interface/PlayerLaunchedPlungerExtension;simulated$setLaunchedPlunger(Ldev/simulated_team/simulated/content/entities/launched_plunger/LaunchedPlungerEntity;)V"), remap = false)
    private void addonGancho$noClientLaunchedPlungerForSwing(PlayerLaunchedPlungerExtension duck, LaunchedPlungerEntity plunger) {
        Entity self = (Entity) (Object) this;
        if (self.level().isClientSide &&self.getEntityData().get(addonGancho$SWING_DART)) return;
        duck.simulated$setLaunchedPlunger(plunger);
    }



    /**
     * For every dart contained in a Sable sub-level, the entity's own tick sees every block
     * position as not loaded; other darts get the real answer.
     */
    @Redirect(method = "tick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;isLoaded(Lnet/minecraft/core/BlockPos;)Z",
                    remap = true))
    private boolean addonGancho$noFalseUnplungeInSublevel(Level instance, BlockPos pos) {
        if (Sable.HELPER.getContaining((Entity) (Object) this) != null) return false;
        return instance.isLoaded(pos);
    }


    /**
     * Tagged darts swap the landing sound: the first dart of a pair plays SOUND_CONNECT1 and the
     * second plays SOUND_CONNECT2. Position, source, volume and pitch are kept unchanged.
     */
    @Redirect(method = "onHitBlock",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;playSound(Lnet/minecraft/world/entity/player/Player;DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FF)V",
                    remap = true))
    private void addonGancho$placeSound(
            Level level, Player nearPlayer,
            double x, double y, double z,
            SoundEvent sound,
            SoundSource src,
            float vol, float pitch) {

        if (((Entity) (Object) this).getPersistentData().getBoolean(NO_JOIN_TAG)) {

            boolean first = ((LaunchedPlungerEntity) (Object) this)
                    .getData(LaunchedPlungerEntity.IS_FIRST);

            SoundEvent s = first
                    ? AddonGancho.SOUND_CONNECT1.get()
                    : AddonGancho.SOUND_CONNECT2.get();

            level.playSound(nearPlayer, x, y, z, s, src, vol, pitch);
        } else {

            level.playSound(nearPlayer, x, y, z, sound, src, vol, pitch);
        }
    }


    /**
     * Holding checks inside the entity's own tick also accept PLUNGER_LAUNCHER_TEST, and this
     * applies to every dart.
     */
    @Redirect(method = "tick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;isHolding(Lnet/minecraft/world/item/Item;)Z",
                    remap = true))
    private boolean addonGancho$isHolding(Player instance, Item item) {
        return instance.isHolding(item) || instance.isHolding(AddonGancho.PLUNGER_LAUNCHER_TEST.get());
    }


    /**
     * Reads static flags at construction time, so the firing code must have them set while the
     * entity is created. OFFHAND is set only together with SWING, and SWING only when FIRING is
     * true.
     */
    @Inject(method = "<init>(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;)V", at = @At("TAIL"))
    private void addonGancho$tagIfTest(CallbackInfo ci) {
        if (PlungerLauncherTest.FIRING) {
            Entity self = (Entity) (Object) this;
            self.getPersistentData().putBoolean(NO_JOIN_TAG, true);
            self.getEntityData().set(addonGancho$TEST_DART, true);
            if (GrappleSwingItem.SWING_FIRING) {
                self.getPersistentData().putBoolean(SWING_TAG, true);
                self.getEntityData().set(addonGancho$SWING_DART, true);
                if (GrappleSwingItem.SWING_OFFHAND) {
                    self.getPersistentData().putBoolean(OFFHAND_TAG, true);
                    self.getEntityData().set(addonGancho$OFFHAND, true);
                }
            }
        }
    }


    /**
     * The entity's physicsTick is skipped entirely when this dart or its partner is tagged.
     * Checking the partner also covers an untagged dart paired with a tagged one.
     */
    @Inject(method = "physicsTick", at = @At("HEAD"), cancellable = true)
    private void addonGancho$skipJoin(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self.getPersistentData().getBoolean(NO_JOIN_TAG)) {
            ci.cancel();
            return;
        }
        LaunchedPlungerEntity other = ((LaunchedPlungerEntity) (Object) this).getOther();
        if (other != null && other.getPersistentData().getBoolean(NO_JOIN_TAG)) ci.cancel();
    }
}
