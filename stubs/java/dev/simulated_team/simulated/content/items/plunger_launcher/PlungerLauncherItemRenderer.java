// Stand-in for Simulated's PlungerLauncherItemRenderer: draws the launcher's two loaded plungers (body, joint, spool models).
package dev.simulated_team.simulated.content.items.plunger_launcher;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModel;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModelRenderer;
import com.simibubi.create.foundation.item.render.PartialItemModelRenderer;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.index.SimItems;
import dev.simulated_team.simulated.index.SimPartialModels;
import dev.simulated_team.simulated.mixin_interface.PlayerLaunchedPlungerExtension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class PlungerLauncherItemRenderer extends CustomRenderedItemModelRenderer {
    public static final PlungerLauncherItemRenderer INSTANCE = new PlungerLauncherItemRenderer();

    @Override
    protected void render(ItemStack stack, CustomRenderedItemModel model, PartialItemModelRenderer renderer,
                          ItemDisplayContext context, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        renderer.render(model.getOriginalModel(), light);
        Minecraft mc = Minecraft.getInstance();
        LaunchedPlungerEntity launched = null;
        if (mc.player != null) {
            PlayerLaunchedPlungerExtension ext = (PlayerLaunchedPlungerExtension) mc.player;
            launched = ext.simulated$getLaunchedPlunger();
        }
        // the first plunger is out while the player's first dart flies or waits for the second shot
        if (launched == null || launched.isRemoved()) renderPlunger(ms, buffer, light, true);
        renderPlunger(ms, buffer, light, false);
    }

    private void renderPlunger(PoseStack ms, MultiBufferSource buffer, int light, boolean first) {
        Minecraft mc = Minecraft.getInstance();
        ItemRenderer itemRenderer = mc.getItemRenderer();
        float slideIn = 0;
        if (mc.player != null) {
            ItemCooldowns cooldowns = mc.player.getCooldowns();
            float cooldown = cooldowns.getCooldownPercent(SimItems.PLUNGER_LAUNCHER.get(), mc.getTimer().getGameTimeDeltaPartialTick(false));
            if (cooldown > 0 && PlungerLauncherItem.reloadCooldown) slideIn = Mth.clamp(Mth.map(cooldown, .3f, .6f, 0, 1), 0, 1);
        }
        ItemStack plunger = new ItemStack(SimItems.PLUNGER_LAUNCHER.get());
        ms.pushPose();
        ms.translate(first ? 0.125f : -0.125f, -0.0625f, -0.3125f - slideIn / 12f);
        itemRenderer.render(plunger, ItemDisplayContext.NONE, false, ms, buffer, light, OverlayTexture.NO_OVERLAY, SimPartialModels.LAUNCHED_PLUNGER_BODY.get());
        itemRenderer.render(plunger, ItemDisplayContext.NONE, false, ms, buffer, light, OverlayTexture.NO_OVERLAY, SimPartialModels.LAUNCHED_PLUNGER_JOINT.get());
        ms.translate(0f, 0f, 0.1875f);
        itemRenderer.render(plunger, ItemDisplayContext.NONE, false, ms, buffer, light, OverlayTexture.NO_OVERLAY, SimPartialModels.LAUNCHED_PLUNGER_SPOOL.get());
        ms.popPose();
    }
}
