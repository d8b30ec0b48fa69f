// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's synced values.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    // Ids are unique over the whole game (the real game numbers them per class hierarchy).
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final SyncedDataHolder entity;
    private final Map<Integer, DataItem<?>> items;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, DataItem<?>> items) {
        this.entity = entity;
        this.items = items;
    }

    /**
     * The owner class is ignored and ids have no cap here, while the game throws once an id passes
     * 254.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<T> item = (DataItem<T>) items.get(key.id());
        if (item == null) throw new IllegalArgumentException("Data value id not defined for " + entity.getClass().getName() + ": " + key.id());
        return item;
    }

    public <T> T get(EntityDataAccessor<T> key) {
        return item(key).value;
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        DataItem<T> item = item(key);
        // Only the value changes and the callback runs: unlike the game, nothing is marked dirty
        // for sending.
        if (!Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(key);
        }
    }

    // Host: takes every value of another entity's data (as a data packet would), copied by its serializer.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(SynchedEntityData from) {
        for (DataItem<?> src : from.items.values()) {
            DataItem dst = items.get(src.accessor.id());
            if (dst != null) set(dst.accessor, ((EntityDataSerializer) src.accessor.serializer()).copy(src.value));
        }
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, DataItem<?>> items = new LinkedHashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            // A repeated id replaces the earlier item here; the game's builder throws on a
            // duplicate id.
            items.put(key.id(), new DataItem<>(key, value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, items);
        }
    }
}
