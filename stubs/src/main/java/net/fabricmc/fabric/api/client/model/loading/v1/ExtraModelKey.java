// Stand-in for Fabric's ExtraModelKey: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.function.Supplier;

public final class ExtraModelKey<T> {
    private final Supplier<String> name;

    private ExtraModelKey(Supplier<String> name) { this.name = name; }

    public static <T> ExtraModelKey<T> create(Supplier<String> name) { return new ExtraModelKey<>(name); }

    @Override
    public String toString() { return name.get(); }
}
