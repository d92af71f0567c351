// Stand-in for Minecraft's RandomSource: written from this mod's calls, not the real class.
package net.minecraft.util;

public class RandomSource {
}
