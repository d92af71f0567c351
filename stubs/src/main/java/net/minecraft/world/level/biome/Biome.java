// Stand-in for Minecraft's Biome: written from this mod's calls, not the real class.
package net.minecraft.world.level.biome;

public class Biome {
}
