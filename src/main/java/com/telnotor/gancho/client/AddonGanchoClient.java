package com.telnotor.gancho.client;

import com.telnotor.gancho.AddonGancho;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client set-up: the dart partial models and the connector renderer. */
@EventBusSubscriber(modid = "addon_gancho", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AddonGanchoClient {

    private AddonGanchoClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Partial models must exist before the models are baked.
        AddonPartialModels.init();
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AddonGancho.CONNECTOR_ENTITY.get(), ConnectorRenderer::new);
    }
}
