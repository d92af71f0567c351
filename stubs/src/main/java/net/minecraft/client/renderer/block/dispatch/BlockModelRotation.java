// Stand-in for Minecraft's BlockModelRotation: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block.dispatch;

public class BlockModelRotation {
}
