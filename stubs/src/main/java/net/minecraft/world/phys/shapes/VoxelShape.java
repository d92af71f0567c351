// Stand-in for Minecraft's VoxelShape: written from this mod's calls, not the real class.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
