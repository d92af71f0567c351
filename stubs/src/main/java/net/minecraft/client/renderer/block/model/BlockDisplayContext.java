// Stand-in for Minecraft's BlockDisplayContext: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block.model;

public class BlockDisplayContext {
}
