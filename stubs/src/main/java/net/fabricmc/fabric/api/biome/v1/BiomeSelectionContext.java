// Stand-in for Fabric's BiomeSelectionContext: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.biome.v1;

public class BiomeSelectionContext {
}
