// Stand-in for Minecraft's BlockEntityRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T, U> {
}
