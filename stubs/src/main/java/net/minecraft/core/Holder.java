// Stand-in for Minecraft's Holder: written from this mod's calls, not the real class.
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry entry (Reference) or a plain value (Direct). */
public interface Holder<T> {
    T value();
    Optional<ResourceKey<T>> unwrapKey();

    default boolean isBound() { return true; }
    default boolean is(Identifier id) { return unwrapKey().map(k -> k.identifier().equals(id)).orElse(false); }
    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }
    default boolean is(TagKey<T> tag) { return tags().anyMatch(tag::equals); }
    default boolean is(Holder<T> other) {
        Optional<ResourceKey<T>> key = unwrapKey();
        return key.isPresent() ? key.equals(other.unwrapKey()) : other.unwrapKey().isEmpty() && value() == other.value();
    }

    /** The tags bound on the registry entry with this holder's key. */
    @SuppressWarnings("unchecked")
    default Stream<TagKey<T>> tags() {
        return unwrapKey().flatMap(key -> {
            Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.registry());
            return registry == null ? Optional.empty() : registry.get(key);
        }).filter(ref -> ref != this).map(Reference::tags).orElse(Stream.empty());
    }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
    }

    /** A registry's own holder of one entry: its key, its value once registered, its tags once bound. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        /**
         * Starts as an empty set, so tag checks made before binding answer false; the game's
         * Reference throws until its tags are bound.
         */
        private Set<TagKey<T>> tags = Set.of();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }
        @Override public boolean isBound() { return value != null; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        void bindTags(Collection<TagKey<T>> tags) { this.tags = Set.copyOf(tags); }

        /** Equal to any holder with the same key (as NeoForge has it), so a registry holder and a deferred one match. */
        @Override public boolean equals(Object o) {
            return this == o || o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false);
        }
        @Override public int hashCode() { return key.hashCode(); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }

}
