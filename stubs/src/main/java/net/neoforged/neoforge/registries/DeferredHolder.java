// Stand-in for NeoForge's DeferredHolder: written from this mod's calls, not the real class.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public ResourceKey<R> getKey() { return key; }

    public Identifier getId() { return key.identifier(); }

    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        // Throws IllegalStateException before binding, where NeoForge throws NullPointerException
        // for an unbound value.
        if (value == null) throw new IllegalStateException("Not registered yet: " + key);
        return value;
    }
}
