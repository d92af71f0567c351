// Stand-in for Minecraft's Material: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

/** A texture in a given atlas. */
public record Material(Identifier atlasLocation, Identifier texture) {
}
