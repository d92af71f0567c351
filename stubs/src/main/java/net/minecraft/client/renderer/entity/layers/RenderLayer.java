// Stand-in for Minecraft's RenderLayer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer<T, U> {
}
