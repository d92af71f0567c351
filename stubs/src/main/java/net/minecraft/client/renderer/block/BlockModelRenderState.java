// Stand-in for Minecraft's BlockModelRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block;

public class BlockModelRenderState {
}
