// Stand-in for Minecraft's DimensionType: written from this mod's calls, not the real class.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height) {
}
