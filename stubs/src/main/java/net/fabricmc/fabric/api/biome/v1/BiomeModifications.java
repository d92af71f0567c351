// Stand-in for Fabric's BiomeModifications: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeModifications {
    /** Every feature added, for the host's biomes to read. */
    public static final List<Addition> ADDED = new ArrayList<>();

    private BiomeModifications() {}

    /**
     * Only stores the addition; Fabric itself places the feature into each selected biome.
     */
    public static void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        ADDED.add(new Addition(selector, step, feature));
    }

    public record Addition(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
    }
}
