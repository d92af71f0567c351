// Stand-in for Minecraft's SynchedEntityData: written from this mod's calls, not the real class.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** An entity's synced values by accessor id; set() marks a changed value dirty for packDirty(). */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();

    private final Object owner;
    private final DataItem<?>[] items;
    private boolean dirty;

    private SynchedEntityData(Object owner, DataItem<?>[] items) {
        this.owner = owner;
        this.items = items;
    }

    /** The next id for this class: one past the highest of it and its superclasses so far. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ID_POOL) {
            int id = 0;
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                Integer used = ID_POOL.get(c);
                if (used != null) { id = used + 1; break; }
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            ID_POOL.put(clazz, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> item = accessor.id() < items.length ? items[accessor.id()] : null;
        if (item == null) throw new IllegalArgumentException("Unknown data value " + accessor.id() + " for " + owner.getClass().getSimpleName());
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }
    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        // Unlike Minecraft, a change here does not call the entity's onSyncedDataUpdated; only
        // assignValues does.
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
        }
    }

    public boolean isDirty() { return dirty; }

    /** The changed values (clearing their dirty marks), or null when none changed. */
    public @Nullable List<DataValue<?>> packDirty() {
        if (!dirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items) {
            if (item != null && item.dirty) { item.dirty = false; out.add(item.value()); }
        }
        dirty = false;
        return out;
    }

    /** Values that differ from their initial value (sent when an entity starts being tracked). */
    public @Nullable List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items) if (item != null && !Objects.equals(item.value, item.initial)) out.add(item.value());
        return out.isEmpty() ? null : out;
    }

    /** Takes the values a packet carries, telling the entity of each. */
    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            // Unlike Minecraft, a value with a different serializer is not refused with
            // IllegalStateException, and the entity gets no closing onSyncedDataUpdated call with
            // the whole list.
            DataItem<Object> item = (DataItem<Object>) items[v.id()];
            item.value = v.value();
            if (owner instanceof Entity entity) entity.onSyncedDataUpdated(item.accessor);
        }
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initial = value;
            this.value = value;
        }

        DataValue<T> value() { return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value)); }
    }

    /** One value as sent: id, serializer and value. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    public static class Builder {
        private final Object owner;
        private final DataItem<?>[] items = new DataItem<?>[255];

        public Builder(Object owner) { this.owner = owner; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items[accessor.id()] != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            items[accessor.id()] = new DataItem<>(accessor, value);
            return this;
        }

        /**
         * Undefined ids are left empty; Minecraft's build throws IllegalStateException when the
         * entity class has an id it never defined.
         */
        public SynchedEntityData build() { return new SynchedEntityData(owner, items); }
    }
}
