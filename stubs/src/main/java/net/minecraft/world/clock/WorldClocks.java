// Stand-in for Minecraft's WorldClocks: written from this mod's calls, not the real class.
package net.minecraft.world.clock;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WorldClocks {
    public static final ResourceKey<Registry<WorldClock>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("world_clock"));
    public static final ResourceKey<WorldClock> OVERWORLD = ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("overworld"));

    private WorldClocks() {
    }
}
