/*
 * Changes how the plunger launcher item renderer draws the addon's test launcher and swing gun.
 * The HEAD injection on render records the stack being drawn and works out per-call flags: which
 * gun it is, whether it sits in the offhand position, whether it is in a hand slot, and whether
 * its swing dart is out. It also applies a short recoil push. The renderPlunger injection and the
 * field and call redirects later in the same render call read those instance fields, so they rely
 * on the HEAD step having run first for the current stack. At TAIL, first-person renders store the
 * focus position for their hand in SwingFocus.
 */
package com.telnotor.gancho.mixin;

import com.telnotor.gancho.AddonGancho;
import com.telnotor.gancho.AddonGanchoNet;
import com.telnotor.gancho.TestDartAccess;
import com.telnotor.gancho.client.AddonPartialModels;
import com.telnotor.gancho.client.SwingFocus;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModel;
import com.simibubi.create.foundation.item.render.PartialItemModelRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntityRenderer;
import dev.simulated_team.simulated.content.items.plunger_launcher.PlungerLauncherItem;
import dev.simulated_team.simulated.index.SimPartialModels;
import dev.simulated_team.simulated.mixin_interface.PlayerLaunchedPlungerExtension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.simulated_team.simulated.content.items.plunger_launcher.PlungerLauncherItemRenderer", remap = false)
public class PlungerLauncherItemRendererMixin {
    /**
     * True for both the test launcher and the swing gun; the three model redirects below use it to
     * pick the addon's body, spool and joint models.
     */
    private boolean addonGancho$test;
    private boolean addonGancho$swing; // Gancho de Balanço
    private boolean addonGancho$offHandRender; // this hand is the frame-local offhand position
    private boolean addonGancho$handRender; // rendered in a first- or third-person hand slot
    private boolean addonGancho$hideSwingHook; // this gun's swing dart is out
    /**
     * Stays null until the first render call, so the cooldown redirect falls back to the item
     * passed in.
     */
    private ItemStack addonGancho$curStack;    // the stack being rendered this frame

    @Inject(method = "render(Lnet/minecraft/world/item/ItemStack;Lcom/simibubi/create/foundation/item/render/CustomRenderedItemModel;Lcom/simibubi/create/foundation/item/render/PartialItemModelRenderer;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V", at = @At("HEAD"))
    private void addonGancho$flagTest(ItemStack stack, CustomRenderedItemModel model, PartialItemModelRenderer renderer, ItemDisplayContext ctx, PoseStack ps, MultiBufferSource buffer, int light, int overlay, CallbackInfo ci) {
        this.addonGancho$curStack = stack;
        this.addonGancho$swing = stack.is(AddonGancho.GRAPPLE_SWING.get());
        this.addonGancho$test = stack.is(AddonGancho.PLUNGER_LAUNCHER_TEST.get()) || this.addonGancho$swing;
        // Example: for a right-handed player a left-hand slot is the offhand; for a left-handed
        // player a right-hand slot is. With no player, a right main arm is assumed.
        boolean rightSlot = ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND || ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        boolean leftSlot = ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        var p = Minecraft.getInstance().player;
        boolean mainArmRight = p == null || p.getMainArm() == HumanoidArm.RIGHT;
        this.addonGancho$offHandRender = (rightSlot && !mainArmRight) || (leftSlot && mainArmRight);
        // False for non-hand contexts such as GUI or ground, where hand position cannot choose the
        // hook.
        this.addonGancho$handRender = rightSlot || leftSlot;
        // Reset on every call because the fields persist between renders.
        this.addonGancho$hideSwingHook = false;
        // Hide the hook model while this hand's swing dart is out.
        if (this.addonGancho$swing && p != null) {
            int hookId;
            // In a hand slot the position picks the hook; otherwise the stack is matched by
            // reference against the held stacks, so a copy of a held stack matches neither.
            if (this.addonGancho$handRender) {
                hookId = this.addonGancho$offHandRender ? AddonGanchoNet.OFFHOOK_ID
                                                        : AddonGanchoNet.MAINHOOK_ID;
            } else if (stack == p.getMainHandItem()) {
                hookId = AddonGanchoNet.MAINHOOK_ID;
            } else if (stack == p.getOffhandItem()) {
                hookId = AddonGanchoNet.OFFHOOK_ID;
            } else {
                // A negative id skips the entity lookup.
                hookId = -1;
            }
            if (hookId >= 0) {
                // An id with no entity gives null, which fails the instanceof test below.
                var le = p.level() == null ? null : p.level().getEntity(hookId);
                if (le instanceof LaunchedPlungerEntity lpe
                        && !lpe.isRemoved() && ((TestDartAccess) lpe).addonGancho$isSwingDart()) {
                    this.addonGancho$hideSwingHook = true;
                }
            }
        }
        // Recoil: push the gun back for a few ticks after this hand's swing dart is launched.
        if (this.addonGancho$swing && this.addonGancho$handRender && p != null && p.level() != null) {
            int rid = this.addonGancho$offHandRender
                    ? AddonGanchoNet.OFFHOOK_ID
                    : AddonGanchoNet.MAINHOOK_ID;
            // Uses the same hook id as the hiding step but only for hand slots, since recoil
            // follows the on-screen hand.
            if (rid >= 0 && p.level().getEntity(rid)
                    instanceof LaunchedPlungerEntity lpe
                    && !lpe.isRemoved() && ((TestDartAccess) lpe).addonGancho$isSwingDart()) {
                float pt = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
                // Age counts from the dart's first tick. Example: tickCount 1 and partial tick 0.5
                // give age 0.5, so k = 0.9 and the push is 0.18 × 0.81 ≈ 0.146; from age 5 on
                // there is no push.
                float age = (lpe.tickCount - 1) + pt;
                if (age >= 0f && age < RECOIL_TICKS) {
                    float k = 1f - age / RECOIL_TICKS;
                    // Applied at HEAD, so this offset is already on the pose stack when the render
                    // body runs.
                    ps.translate(0f, 0f, RECOIL_MAX * k * k);
                }
            }
        }
    }

    @Inject(method = "render(Lnet/minecraft/world/item/ItemStack;Lcom/simibubi/create/foundation/item/render/CustomRenderedItemModel;Lcom/simibubi/create/foundation/item/render/PartialItemModelRenderer;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V", at = @At("TAIL"))
    private void addonGancho$captureFocus(ItemStack stack, CustomRenderedItemModel model, PartialItemModelRenderer renderer, ItemDisplayContext ctx, PoseStack ps, MultiBufferSource buffer, int light, int overlay, CallbackInfo ci) {
        // Only first-person contexts record a focus.
        if (!ctx.firstPerson()) return;
        float pt = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // The focus is computed at the current partial tick and written to the main or offhand
        // slot according to the flag set at HEAD.
        Vec3 worldFocus = LaunchedPlungerEntityRenderer.getFirstPersonFocusPos(pt);
        if (this.addonGancho$offHandRender) SwingFocus.offFocus = worldFocus;
        else SwingFocus.mainFocus = worldFocus;
    }

    /**
     * Replaces the plunger rendering for swing guns: nothing is drawn on the {@code first} call,
     * otherwise the swing hook is drawn unless this gun's swing dart is out.
     */
    @Inject(method = "renderPlunger", at = @At("HEAD"), cancellable = true, remap = false)
    private void addonGancho$swingPlunger(PoseStack ms, MultiBufferSource buffer,
                               int light, boolean first, CallbackInfo ci) {
        // Other guns fall through to the original renderPlunger, where the model redirects below
        // still apply.
        if (!this.addonGancho$swing) return;
        // Cancelling skips the original plunger drawing entirely for swing guns.
        ci.cancel();
        if (first) return;
        if (this.addonGancho$hideSwingHook) return;
        this.addonGancho$renderSwingHook(ms, buffer, light);
    }

    private void addonGancho$renderSwingHook(PoseStack ms,
                MultiBufferSource buffer, int light) {
        var ir = Minecraft.getInstance().getItemRenderer();
        // The baked model passed as the last argument supplies the geometry; this stack only fills
        // the call's stack parameter.
        var dummy = new ItemStack(AddonGancho.CONNECTOR_TUBE.get());
        ms.pushPose();
        // Moves to the centre of the item space, then to the hook's place inside the gun.
        ms.translate(0.5f, 0.5f, 0.5f);
        ms.translate(SWING_X, SWING_Y, SWING_Z);
        // slide the hook back in while the gun is reloading
        float partialTicks = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // Reads the cooldown of the swing gun item, since this path runs only for swing guns.
        var cooldowns = Minecraft.getInstance().player.getCooldowns();
        float cooldown = cooldowns.getCooldownPercent(AddonGancho.GRAPPLE_SWING.get(), partialTicks);
        if (cooldown > 0 && PlungerLauncherItem.reloadCooldown) {
            // Cooldown is mapped from 0.3–0.6 onto 0–1 and cubed. Example: 0.45 maps to 0.5, cubed
            // 0.125, so the hook moves back 0.125/12 ≈ 0.0104; 0.6 or more gives the full 1/12.
            float slideIn = Mth.clamp(Mth.map(cooldown, .3f, .6f, 0, 1), 0, 1);
            slideIn = (float)Math.pow(slideIn, 3);
            ms.translate(0, 0, -slideIn / 12f);
        }
        var body = AddonPartialModels.BODY.get();
        var joint = AddonPartialModels.JOINT.get();
        var spool = AddonPartialModels.SPOOL.get();
        // Each part is drawn only if its baked model is available.
        if (body != null) ir.render(dummy, ItemDisplayContext.NONE, false, ms, buffer, light, OverlayTexture.NO_OVERLAY, body);
        if (joint != null) ir.render(dummy, ItemDisplayContext.NONE, false, ms, buffer, light, OverlayTexture.NO_OVERLAY, joint);
        // The spool sits 3/16 further along Z than the body and joint.
        ms.translate(0, 0, .1875f);
        if (spool != null) ir.render(dummy, ItemDisplayContext.NONE, false, ms, buffer, light, OverlayTexture.NO_OVERLAY, spool);
        // Restores the pose so the translations above do not leak into later drawing.
        ms.popPose();
    }

    // The player's launched plunger is only shown on a stack the player actually holds; with a
    // launcher in each hand it belongs to the main hand. Swing guns are left untouched.
    @Redirect(
        method = "render(Lnet/minecraft/world/item/ItemStack;Lcom/simibubi/create/foundation/item/render/CustomRenderedItemModel;Lcom/simibubi/create/foundation/item/render/PartialItemModelRenderer;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
        at = @At(value = "INVOKE", target = "Ldev/simulated_team/simulated/mixin_interface/PlayerLaunchedPlungerExtension;simulated$getLaunchedPlunger()Ldev/simulated_team/simulated/content/entities/launched_plunger/LaunchedPlungerEntity;"),
        remap = false)
    private LaunchedPlungerEntity addonGancho$perStackLaunchedPlunger(
            PlayerLaunchedPlungerExtension duck) {
        // The original getter still runs; only its result is filtered.
        var lp = duck.simulated$getLaunchedPlunger();
        if (this.addonGancho$swing || lp == null) return lp;
        var p = Minecraft.getInstance().player;
        if (p == null) return lp;
        boolean twoGuns = p.getMainHandItem().getItem() instanceof PlungerLauncherItem
                && p.getOffhandItem().getItem() instanceof PlungerLauncherItem;
        // With a launcher in each hand, only the main-hand stack gets the plunger; the offhand and
        // any other stack get null.
        if (twoGuns) return this.addonGancho$curStack == p.getMainHandItem() ? lp : null;
        // Reference comparison, so only the exact held stack objects count.
        boolean held = this.addonGancho$curStack == p.getMainHandItem() || this.addonGancho$curStack == p.getOffhandItem();
        return held ? lp : null;
    }

    /**
     * These field redirects only matter for the test launcher, because renderPlunger is cancelled
     * at HEAD for swing guns.
     */
    @Redirect(method = "renderPlunger", at = @At(value = "FIELD", target = "Ldev/simulated_team/simulated/index/SimPartialModels;LAUNCHED_PLUNGER_BODY:Ldev/engine_room/flywheel/lib/model/baked/PartialModel;", opcode = Opcodes.GETSTATIC))
    private PartialModel addonGancho$body() {
        return this.addonGancho$test ? AddonPartialModels.BODY : SimPartialModels.LAUNCHED_PLUNGER_BODY;
    }

    @Redirect(method = "renderPlunger", at = @At(value = "FIELD", target = "Ldev/simulated_team/simulated/index/SimPartialModels;LAUNCHED_PLUNGER_SPOOL:Ldev/engine_room/flywheel/lib/model/baked/PartialModel;", opcode = Opcodes.GETSTATIC))
    private PartialModel addonGancho$spool() {
        return this.addonGancho$test ? AddonPartialModels.SPOOL : SimPartialModels.LAUNCHED_PLUNGER_SPOOL;
    }

    @Redirect(method = "renderPlunger", at = @At(value = "FIELD", target = "Ldev/simulated_team/simulated/index/SimPartialModels;LAUNCHED_PLUNGER_JOINT:Ldev/engine_room/flywheel/lib/model/baked/PartialModel;", opcode = Opcodes.GETSTATIC))
    private PartialModel addonGancho$joint() {
        return this.addonGancho$test ? AddonPartialModels.JOINT : SimPartialModels.LAUNCHED_PLUNGER_JOINT;
    }

    // Read the cooldown of the item actually being rendered instead of the one passed in.
    @Redirect(method = "renderPlunger", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemCooldowns;getCooldownPercent(Lnet/minecraft/world/item/Item;F)F", remap = true))
    private float addonGancho$getCooldownPercent(ItemCooldowns instance, Item item, float partialTicks) {
        // Falls back to the passed item when no render call has yet recorded a stack.
        Item rendered = this.addonGancho$curStack != null
                ? this.addonGancho$curStack.getItem() : item;
        return instance.getCooldownPercent(rendered, partialTicks);
    }

    // Recoil duration in ticks, counted from the dart's launch tick.
    private static final float RECOIL_TICKS = 5f;
    // Maximum recoil push along +Z, eased out quadratically.
    private static final float RECOIL_MAX = 0.18f;
    // Offset of the swing hook model inside the gun.
    private static final float SWING_X = 0f;
    /**
     * One sixteenth of a block down.
     */
    private static final float SWING_Y = -0.0625f;
    /**
     * Five sixteenths of a block back along Z.
     */
    private static final float SWING_Z = -0.3125f;
}
