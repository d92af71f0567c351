// Stand-in for Minecraft's OverlayTexture: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
