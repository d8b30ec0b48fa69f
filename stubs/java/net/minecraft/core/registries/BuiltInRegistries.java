// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the game's registries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    // The registry of registries, keyed by each registry key's location.
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(null);
    public static final DefaultedRegistry<Item> ITEM = add(Registries.ITEM, "air");
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE, "pig");
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);

    static {
        // Only air is put in here, and no registry is ever frozen; in the game, bootstrap fills
        // these registries with every vanilla entry and then freezes them.
        Registry.register(ITEM, ResourceLocation.withDefaultNamespace("air"), Items.AIR);
    }

    private BuiltInRegistries() {}

    private static <T> MappedRegistry<T> add(ResourceKey<Registry<T>> key, String defaultKey) {
        MappedRegistry<T> r = new MappedRegistry<>(defaultKey == null ? null : ResourceLocation.withDefaultNamespace(defaultKey));
        return Registry.register(REGISTRY, key.location(), r);
    }
}
