// Stand-in for Minecraft's BiomeTags: written from this mod's calls, not the real class.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/** Vanilla biome tags the mod reads. */
public final class BiomeTags {
    private BiomeTags() {}

    public static final TagKey<Biome> IS_FOREST = create("is_forest");

    private static TagKey<Biome> create(String name) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }
}
