// Stand-in for Minecraft's BlockEntityRenderers: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderers {
}
