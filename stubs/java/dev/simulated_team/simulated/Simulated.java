// Stand-in for Simulated's mod class: registers the plunger launcher, its dart and its sounds.
package dev.simulated_team.simulated;

import dev.simulated_team.simulated.index.SimEntityTypes;
import dev.simulated_team.simulated.index.SimItems;
import dev.simulated_team.simulated.index.SimSoundEvents;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(Simulated.MOD_ID)
public class Simulated {
    public static final String MOD_ID = "simulated";

    public Simulated(IEventBus modEventBus, ModContainer modContainer) {
        SimEntityTypes.ENTITY_TYPES.register(modEventBus);
        SimItems.ITEMS.register(modEventBus);
        SimSoundEvents.SOUND_EVENTS.register(modEventBus);
    }

    public static ResourceLocation path(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
