// Stand-in for Minecraft's CommandBuildContext: written from this mod's calls, not the real class.
package net.minecraft.commands;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/** The registries command arguments look names up in. */
public interface CommandBuildContext extends HolderLookup.Provider {
    /**
     * Takes no feature flags, unlike the game's version, so no registry entry is filtered out.
     */
    static CommandBuildContext simple(HolderLookup.Provider registries) {
        return new CommandBuildContext() {
            @Override public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() { return registries.listRegistryKeys(); }
            @Override public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                return registries.lookup(key);
            }
        };
    }
}
