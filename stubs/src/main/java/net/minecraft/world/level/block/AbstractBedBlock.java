// Stand-in for Minecraft's AbstractBedBlock: written from this mod's calls, not the real class.
package net.minecraft.world.level.block;

public class AbstractBedBlock {
}
