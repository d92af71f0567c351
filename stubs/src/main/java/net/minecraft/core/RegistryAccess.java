// Stand-in for Minecraft's RegistryAccess: written from this mod's calls, not the real class.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** A set of registries by key, e.g. a server's. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = of(List.of());

    @Override <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /**
     * The game's registries() streams RegistryEntry pairs of key and registry; this stub streams
     * the registries themselves, so callers read each key from the registry.
     */
    Stream<Registry<?>> registries();

    @Override default Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() { return registries().map(Registry::key); }

    /** The given registries, plus every built-in one not given. */
    static RegistryAccess withBuiltIn(List<? extends Registry<?>> extra) {
        Map<ResourceKey<?>, Registry<?>> all = new LinkedHashMap<>();
        BuiltInRegistries.REGISTRY.forEach(r -> all.put(r.key(), r));
        extra.forEach(r -> all.put(r.key(), r));
        return of(List.copyOf(all.values()));
    }

    static RegistryAccess of(List<? extends Registry<?>> registries) {
        Map<ResourceKey<?>, Registry<?>> byKey = new LinkedHashMap<>();
        registries.forEach(r -> byKey.put(r.key(), r));
        return new RegistryAccess() {
            @SuppressWarnings("unchecked")
            @Override public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) byKey.get(key));
            }
            @Override public Stream<Registry<?>> registries() { return byKey.values().stream(); }
            @Override public String toString() { return "RegistryAccess" + byKey.keySet(); }
        };
    }
}
