// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a kind of entity, its factory and size.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    // Players are made by the game, never by the type.
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;

    private EntityType(Builder<T> b) {
        this.factory = b.factory;
        this.width = b.width;
        this.height = b.height;
        this.eyeHeight = b.eyeHeight < 0 ? b.height * 0.85F : b.eyeHeight;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation loc = ResourceLocation.parse(id);
        return BuiltInRegistries.ENTITY_TYPE.containsKey(loc) ? Optional.of(BuiltInRegistries.ENTITY_TYPE.get(loc)) : Optional.empty();
    }

    // A new entity of this type (null for types that can't be made so, like players).
    public T create(Level level) {
        return factory.create(this, level);
    }

    // A saved entity ("id" names its type), loaded into the level.
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return byString(tag.getString("id")).map(t -> t.create(level)).map(e -> {
            e.load(tag);
            return e;
        });
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEyeHeight() { return eyeHeight; }

    @Override
    public String toString() {
        return "EntityType[" + getKey(this) + "]";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight = -1;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped here, while the game's builder keeps it on the type.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float h) {
            this.eyeHeight = h;
            return this;
        }

        /**
         * Ignored here, like updateInterval below; the game's type keeps both to set how far and
         * how often the entity is sent to clients.
         */
        public Builder<T> clientTrackingRange(int r) {
            return this;
        }

        public Builder<T> updateInterval(int i) {
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(this);
        }
    }
}
