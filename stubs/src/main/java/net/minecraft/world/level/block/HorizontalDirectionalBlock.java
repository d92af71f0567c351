// Stand-in for Minecraft's HorizontalDirectionalBlock: written from this mod's calls, not the real class.
package net.minecraft.world.level.block;

public class HorizontalDirectionalBlock {
}
