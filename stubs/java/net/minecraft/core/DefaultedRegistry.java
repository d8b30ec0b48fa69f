// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry: a registry with a default key.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
