// Stand-in for Minecraft's TextureSlots: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model.sprite;

import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A model's texture variables (e.g. "particle", "side") resolved to textures. */
public record TextureSlots(Map<String, Identifier> textures) {
    public @Nullable Identifier getMaterial(String name) {
        return textures.get(name);
    }
}
