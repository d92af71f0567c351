// Stand-in for Minecraft's Overlay: written from this mod's calls, not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Something drawn over everything that takes the input meanwhile (e.g. a loading overlay). */
public abstract class Overlay {
    public abstract void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);
}
