/*
 * Two constant ids in the default namespace, built once when the class loads; the private
 * constructor keeps the class from being instantiated.
 */
package com.melrodex.platform.client.event;

import net.minecraft.resources.Identifier;

/**
 * Ids of the vanilla HUD layers the mod's layers are placed against. They equal the loaders' own
 * ids, so they can be handed on unchanged.
 */
public final class VanillaGuiLayers {
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier CAMERA_OVERLAYS = Identifier.withDefaultNamespace("camera_overlays");

    private VanillaGuiLayers() {
    }
}
