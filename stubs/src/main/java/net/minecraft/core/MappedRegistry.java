// Stand-in for Minecraft's MappedRegistry: written from this mod's calls, not the real class.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

/** A registry kept in maps; with a default key, unknown ids read as that entry (as the item and block registries do). */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final @Nullable Identifier defaultKey;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable Identifier defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * There is no freeze: entries can be added at any time, where the game's registry refuses new
     * entries once frozen.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.identifier())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        toId.put(value, byId.size());
        byId.add(ref);
        byLocation.put(entryKey.identifier(), ref);
        byValue.put(value, ref);
        return ref;
    }

    private @Nullable T defaultValue() {
        Holder.Reference<T> ref = defaultKey == null ? null : byLocation.get(defaultKey);
        return ref == null ? null : ref.value();
    }

    @Override public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref != null ? ref.value() : defaultValue();
    }
    @Override public @Nullable T getValue(@Nullable ResourceKey<T> entryKey) {
        return entryKey == null ? defaultValue() : getValue(entryKey.identifier());
    }
    @Override public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultKey;
    }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    /**
     * Unknown values give -1 even when a default key is set; the game's defaulted registry gives
     * the default entry's id instead.
     */
    @Override public int getId(@Nullable T value) { Integer id = toId.get(value); return id == null ? -1 : id; }
    @Override public @Nullable T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : defaultValue(); }
    @Override public int size() { return byId.size(); }
    @Override public Set<Identifier> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<ResourceKey<T>> registryKeySet() { return byId.stream().map(Holder.Reference::key).collect(Collectors.toCollection(java.util.LinkedHashSet::new)); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        for (Holder.Reference<T> ref : byId) out.put(ref.key(), ref.value());
        return Collections.unmodifiableSet(out.entrySet());
    }
    @Override public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byLocation.get(id)); }
    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return entryKey.registry().equals(key.identifier()) ? get(entryKey.identifier()) : Optional.empty();
    }
    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }
    @Override public Stream<Holder.Reference<T>> listElements() { return List.copyOf(byId).stream(); }
    @Override public Iterator<T> iterator() { return stream().iterator(); }

    @Override public synchronized Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    @Override public synchronized Stream<HolderSet.Named<T>> listTags() { return List.copyOf(tags.values()).stream(); }
    @Override public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, List<TagKey<T>>> perEntry = new IdentityHashMap<>();
        for (Holder.Reference<T> ref : byId) perEntry.put(ref, new ArrayList<>());
        tags.values().forEach(named -> named.bind(List.of()));
        newTags.forEach((tag, holders) -> {
            tags.computeIfAbsent(tag, HolderSet.Named::new).bind(holders);
            for (Holder<T> h : holders) {
                Holder.Reference<T> ref = h instanceof Holder.Reference<T> r ? r : h.unwrapKey().flatMap(this::get).orElse(null);
                if (ref != null && perEntry.containsKey(ref)) perEntry.get(ref).add(tag);
            }
        });
        perEntry.forEach(Holder.Reference::bindTags);
    }

    @Override public String toString() { return "Registry[" + key.identifier() + "]"; }
}
