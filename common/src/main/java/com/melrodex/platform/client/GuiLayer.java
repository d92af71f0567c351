package com.melrodex.platform.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * One overlay layer in the HUD.
 */
@FunctionalInterface
public interface GuiLayer {
    /**
     * deltaTracker supplies the partial tick for interpolating between game ticks.
     */
    void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
}
