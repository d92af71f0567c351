// Stand-in for Minecraft's PlacedFeature: written from this mod's calls, not the real class.
package net.minecraft.world.level.levelgen.placement;

/** Only its registry key is named (biome modifications); world generation is not simulated. */
public class PlacedFeature {
}
