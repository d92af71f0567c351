// Stand-in for Fabric's BiomeSelectionContext: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public interface BiomeSelectionContext {
    ResourceKey<Biome> getBiomeKey();

    boolean hasTag(TagKey<Biome> tag);
}
