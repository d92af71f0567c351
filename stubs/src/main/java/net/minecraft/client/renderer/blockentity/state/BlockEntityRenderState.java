// Stand-in for Minecraft's BlockEntityRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
}
