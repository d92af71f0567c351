// Stand-in for Minecraft's TextureAtlas: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
