// Stand-in for Minecraft's BlockPlaceContext: written from this mod's calls, not the real class.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
