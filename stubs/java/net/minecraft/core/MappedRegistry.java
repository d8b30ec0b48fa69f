// Stand-in for Minecraft's net.minecraft.core.MappedRegistry (and DefaultedMappedRegistry): a map-backed registry.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    // defaultKey may be null for a plain (non-defaulted) registry.
    public MappedRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    @Override
    public T get(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v == null && defaultKey != null ? byId.get(defaultKey) : v;
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? defaultKey : id;
    }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public void put(ResourceLocation id, T value) {
        // A repeated id silently replaces its value here, and the old value still maps back to
        // that id; the game's MappedRegistry throws on a duplicate key, and on any add once the
        // registry is frozen.
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}
