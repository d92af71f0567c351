// Stand-in for Minecraft's Biome: written from this mod's calls, not the real class.
package net.minecraft.world.level.biome;

/** A biome; the stand-in level has no terrain, so a biome is only its registry entry. */
public final class Biome {
}
