/*
 * Adjusts how the plunger launcher is used when a test launcher is involved. A head injection runs
 * first: with launchers in both hands and at least one of them a test launcher, an offhand use is
 * cancelled with a fail result, while a main-hand use drops the shaper-swap component and then
 * carries on into the stock code. Inside that stock code, the launch sound call is redirected so
 * that two addon sounds play instead whenever the test firing flag is set.
 */
package com.telnotor.gancho.mixin;

import com.telnotor.gancho.AddonGancho;
import com.telnotor.gancho.PlungerLauncherTest;
import com.simibubi.create.AllDataComponents;

import dev.simulated_team.simulated.content.items.plunger_launcher.PlungerLauncherItem;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.simulated_team.simulated.content.items.plunger_launcher.PlungerLauncherItem", remap = false)
public class PlungerLauncherItemMixin {

    /**
     * Dual plunger guns with a test launcher among them: only the main hand fires.
     */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void addonGancho$onlyMainHandWhenDualGun(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
        // Both stacks are checked only by item type, so any pair of PlungerLauncherItem instances
        // counts here, whatever their state.
        boolean bothGuns = player.getMainHandItem().getItem() instanceof PlungerLauncherItem
                && player.getOffhandItem().getItem() instanceof PlungerLauncherItem;
        // only when a test launcher is involved; stock pairs keep stock behavior
        boolean involvesMine = player.getMainHandItem().getItem() instanceof PlungerLauncherTest
                || player.getOffhandItem().getItem() instanceof PlungerLauncherTest;
        if (bothGuns && involvesMine) {
            // Setting a return value on this cancellable callback ends use at its head, so the
            // stock firing code never runs for the offhand.
            if (hand == InteractionHand.OFF_HAND) {
                // offhand use fails while dual-wielding
                cir.setReturnValue(InteractionResultHolder.fail(player.getItemInHand(hand)));
            } else {
                // main-hand use clears the shaper-swap component
                player.getMainHandItem().remove(AllDataComponents.SHAPER_SWAP);
            }
            return;
        }
    }

    // While a test launcher fires, its fire and rope sounds replace the stock launch sound.
    @Redirect(method = "use",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;playSound(Lnet/minecraft/world/entity/player/Player;DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FF)V",
                    remap = true))
    private void addonGancho$launchSound(Level level, Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // FIRING is a static flag read at the moment of the sound call, not a property of the
        // stack being used.
        if (PlungerLauncherTest.FIRING) {
            // Both addon sounds reuse the stock call's player, position, source, volume and pitch,
            // so only the sound event differs.
            level.playSound(player, x, y, z, AddonGancho.SOUND_FIRE.get(), source, volume, pitch);
            level.playSound(player, x, y, z, AddonGancho.SOUND_ROPE.get(), source, volume, pitch);
        } else {
            // When the flag is clear, the original sound and arguments pass through unchanged.
            level.playSound(player, x, y, z, sound, source, volume, pitch);
        }
    }
}
