// Stand-in for NeoForge's net.neoforged.neoforge.client.event.EntityRenderersEvent: client renderer set-up.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    // Posted on the mod buses; the loader keeps what was registered (standin.ModLoader.renderers()).
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            // The provider is kept in this event, unlike NeoForge, which passes it to
            // EntityRenderers.register.
            renderers.put(type, provider);
        }

        /**
         * NeoForge's event has no such getter.
         */
        public Map<EntityType<?>, EntityRendererProvider<?>> getRenderers() {
            return Collections.unmodifiableMap(renderers);
        }
    }
}
