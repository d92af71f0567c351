// Stand-in for Minecraft's TextRenderable: written from this mod's calls, not the real class.
package net.minecraft.client.gui.font;

public class TextRenderable {
}
