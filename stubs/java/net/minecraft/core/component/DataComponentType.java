// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: the key of an item stack component.
package net.minecraft.core.component;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        public DataComponentType<T> build() {
            return new DataComponentType<>() {};
        }
    }
}
