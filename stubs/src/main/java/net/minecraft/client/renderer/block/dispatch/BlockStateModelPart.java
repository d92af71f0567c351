// Stand-in for Minecraft's BlockStateModelPart: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block.dispatch;

public class BlockStateModelPart {
}
