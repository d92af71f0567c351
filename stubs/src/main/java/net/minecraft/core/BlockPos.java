// Stand-in for Minecraft's BlockPos: written from this mod's calls, not the real class.
package net.minecraft.core;

public interface BlockPos {
}
