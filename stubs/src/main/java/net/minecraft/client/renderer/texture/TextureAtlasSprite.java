// Stand-in for Minecraft's TextureAtlasSprite: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A named region of an atlas, given by its uv corners. */
public record TextureAtlasSprite(Identifier atlasLocation, Identifier name, float getU0, float getU1, float getV0, float getV1) {
}
