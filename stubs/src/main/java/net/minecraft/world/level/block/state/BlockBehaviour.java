// Stand-in for Minecraft's BlockBehaviour: written from this mod's calls, not the real class.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
}
