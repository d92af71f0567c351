// Stand-in for NeoForge's StandaloneModelKey: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

public final class StandaloneModelKey<T> {
    private final Supplier<String> name;

    public StandaloneModelKey(Supplier<String> name) { this.name = name; }

    public String getName() { return name.get(); }
}
