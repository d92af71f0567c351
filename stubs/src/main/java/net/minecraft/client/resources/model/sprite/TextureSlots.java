// Stand-in for Minecraft's TextureSlots: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model.sprite;

public class TextureSlots {
}
