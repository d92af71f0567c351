/*
 * Holds a key and fills in the matching value lazily. The value arrives either through bind,
 * called by the register when the entry's supplier runs, or through resolve, which looks the key
 * up in the built registry and caches a bound entry. get, value and isBound all go through
 * resolve, so the holder becomes usable as soon as either path succeeds. The volatile field makes
 * the value visible across threads.
 */
package com.melrodex.platform.registry;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

/**
 * A registry entry known by its key before it exists. The value is bound when the register's
 * supplier runs at registration; otherwise (an entry of another mod, made by {@link #create}) it
 * is looked up in the built registry, and stays unbound while that mod is absent.
 *
 * <p>Equal, with the same hash, to any holder of the same key, so it finds the registry's own
 * holder in maps and sets and the other way round.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    /**
     * Null until bound or resolved; nothing here clears it again, so later reads skip the registry
     * lookup.
     */
    @Nullable private volatile T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    /** A holder for an entry this mod does not declare, e.g. another mod's effect. */
    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registry, Identifier id) {
        return new DeferredHolder<>(ResourceKey.create(registry, id));
    }

    /** Called by the register with the value its supplier returned, which has this entry's type. */
    @SuppressWarnings("unchecked")
    void bind(R value) {
        // Unchecked cast: the register passes only the value made by this holder's own supplier.
        this.value = (T) value;
    }

    /**
     * The registered value.
     *
     * @throws IllegalStateException while the entry is not registered (yet)
     */
    @Override
    public T get() {
        T bound = resolve();
        if (bound == null) {
            throw new IllegalStateException("Trying to access unbound value: " + key);
        }
        return bound;
    }

    @SuppressWarnings("unchecked")
    @Nullable private T resolve() {
        T bound = value;
        if (bound != null) {
            return bound;
        }
        // Finds the entry's registry by the key's registry name; if the root registry has no such
        // registry, the result is null rather than an exception.
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry());
        if (registry == null) {
            return null;
        }
        Optional<Holder.Reference<R>> entry = registry.get(key);
        // A missing entry, for example from another mod that is not loaded, or an entry with no
        // value yet leaves the holder unbound. Nothing is cached in that case, so the next call
        // tries again.
        if (entry.isEmpty() || !entry.get().isBound()) {
            return null;
        }
        bound = (T) entry.get().value();
        // Caching here means later calls return straight from the field.
        value = bound;
        return bound;
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public R value() {
        // Delegates to get, so an unbound holder throws here instead of returning null.
        return get();
    }

    @Override
    public boolean isBound() {
        // Runs the same lookup and caching as get, so a true answer means get will succeed.
        return resolve() != null;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean equals(Object o) {
        // Compares keys only, so a registry Holder.Reference with the same key is equal to this
        // holder; a holder without a key never is.
        return this == o || o instanceof Holder<?> other && other.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        // Hashes the key alone, which keeps it consistent with equals.
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
