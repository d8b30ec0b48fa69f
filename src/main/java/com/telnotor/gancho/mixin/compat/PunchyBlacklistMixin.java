/*
 * Makes Punchy's item blacklist check report the plunger launcher and grapple swing as blacklisted
 * by intercepting it before its own body runs.
 */
package com.telnotor.gancho.mixin.compat;

import com.telnotor.gancho.AddonGancho;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "punchy.config.PunchyConfig", remap = false)
public class PunchyBlacklistMixin {

    /**
     * With require = 0, no error is raised if this injection matches no method.
     */
    @Inject(method = "isItemBlacklisted", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void addonGancho$blacklistGrappleGuns(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (stack == null || stack.isEmpty()) {
            return;
        }

        if (stack.is(AddonGancho.PLUNGER_LAUNCHER_TEST.get()) || stack.is(AddonGancho.GRAPPLE_SWING.get())) {
            // Setting the return value cancels the original method, so Punchy's logic is skipped.
            cir.setReturnValue(true);
        }
    }
}
