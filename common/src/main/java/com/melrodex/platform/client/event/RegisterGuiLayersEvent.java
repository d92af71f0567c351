package com.melrodex.platform.client.event;

import com.melrodex.platform.client.GuiLayer;

import net.minecraft.resources.Identifier;

/** Event for registering {@link GuiLayer}s, either above another layer or above all layers. */
public interface RegisterGuiLayersEvent {
    /**
     * The new layer, layerId, is drawn above the layer named otherId.
     */
    void registerAbove(Identifier otherId, Identifier layerId, GuiLayer layer);

    void registerAboveAll(Identifier layerId, GuiLayer layer);
}
