// Stand-in for Minecraft's BlockState: written from this mod's calls, not the real class.
package net.minecraft.world.level.block.state;

public class BlockState {
}
