// Stand-in for Minecraft's Registry: written from this mod's calls, not the real class.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

/** Entries keyed by id, in registration order, each with its Holder.Reference. See MappedRegistry. */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override ResourceKey<? extends Registry<T>> key();

    /** Adds an entry; its numeric id is its registration index. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    @Nullable T getValue(@Nullable Identifier id);
    @Nullable T getValue(@Nullable ResourceKey<T> key);
    @Nullable Identifier getKey(T value);
    Optional<ResourceKey<T>> getResourceKey(T value);
    int getId(@Nullable T value);
    @Nullable T byId(int id);
    int size();
    Set<Identifier> keySet();
    Set<ResourceKey<T>> registryKeySet();
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
    Optional<Holder.Reference<T>> get(Identifier id);
    Holder<T> wrapAsHolder(T value);
    /** Replaces every tag's contents (tags from data). */
    void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

    default Optional<T> getOptional(@Nullable Identifier id) { return Optional.ofNullable(getOptionalValue(id)); }
    default Optional<T> getOptional(@Nullable ResourceKey<T> key) { return key == null ? Optional.empty() : get(key).map(Holder::value); }
    private @Nullable T getOptionalValue(@Nullable Identifier id) { return id == null ? null : get(id).map(Holder::value).orElse(null); }
    default boolean containsKey(Identifier id) { return get(id).isPresent(); }
    default boolean containsKey(ResourceKey<T> key) { return get(key).isPresent(); }
    default int getIdOrThrow(T value) {
        int id = getId(value);
        if (id < 0) throw new IllegalArgumentException("Can't find id for '" + value + "' in registry " + key());
        return id;
    }
    default T byIdOrThrow(int id) {
        T value = byId(id);
        if (value == null) throw new IllegalArgumentException("No value with id " + id + " in registry " + key());
        return value;
    }
    default Stream<T> stream() { return listElements().map(Holder::value); }
    default Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return get(tag).<Iterable<Holder<T>>>map(n -> n).orElse(List.of()); }

    default Codec<T> byNameCodec() {
        return Identifier.CODEC.flatXmap(
                id -> get(id).map(ref -> DataResult.success(ref.value())).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                value -> getResourceKey(value).map(k -> DataResult.success(k.identifier())).orElseGet(() -> DataResult.error(() -> "Unknown registry element in " + key() + ": " + value)));
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }
    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.register(key, value);
    }
}
