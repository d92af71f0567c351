// Stand-in for Minecraft's PathComputationType: written from this mod's calls, not the real class.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND, WATER, AIR
}
