// Stand-in for Simulated's client set-up: the dart renderer, the launcher's item renderer and the partial models.
package dev.simulated_team.simulated;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntityRenderer;
import dev.simulated_team.simulated.content.items.plunger_launcher.PlungerLauncherItem;
import dev.simulated_team.simulated.content.items.plunger_launcher.PlungerLauncherItemRenderer;
import dev.simulated_team.simulated.index.SimEntityTypes;
import dev.simulated_team.simulated.index.SimPartialModels;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = Simulated.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class SimulatedClient {
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        SimPartialModels.init();
        ItemRenderer.registerSpecial(PlungerLauncherItem.class, PlungerLauncherItemRenderer.INSTANCE);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(SimEntityTypes.LAUNCHED_PLUNGER.get(), LaunchedPlungerEntityRenderer::new);
    }
}
