// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: a registry entry looked up by id
// once registration has happened.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only a Supplier here; NeoForge's DeferredHolder is also a Holder, with value, isBound and the
 * other Holder methods.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(registryKey.location());
            if (registry == null || !registry.containsKey(id)) throw new NullPointerException("Trying to access unbound value: " + id);
            value = (T) registry.get(id);
        }
        return value;
    }

    public ResourceLocation getId() { return id; }

    @Override
    public String toString() { return "DeferredHolder{" + registryKey.location() + " / " + id + "}"; }
}
