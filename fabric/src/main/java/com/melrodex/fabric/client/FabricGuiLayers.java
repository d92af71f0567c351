package com.melrodex.fabric.client;

import com.melrodex.platform.client.GuiLayer;
import com.melrodex.platform.client.event.RegisterGuiLayersEvent;
import com.melrodex.platform.client.event.VanillaGuiLayers;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.resources.Identifier;

/**
 * {@link RegisterGuiLayersEvent} backed by the Fabric API's HUD element registry.
 *
 * <p>{@code CAMERA_OVERLAYS} maps its above-layer to {@link VanillaHudElements#MISC_OVERLAYS},
 * {@code CROSSHAIR} to {@link VanillaHudElements#CROSSHAIR}, and above-all layers are added last.
 * Any other layer is rejected.
 */
public final class FabricGuiLayers {

    /**
     * Only CAMERA_OVERLAYS and CROSSHAIR are valid anchors for registerAbove; any other anchor
     * throws IllegalArgumentException when it is registered, not when it is rendered.
     */
    public static final RegisterGuiLayersEvent REGISTRAR = new RegisterGuiLayersEvent() {
        @Override
        public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
            if (other.equals(VanillaGuiLayers.CAMERA_OVERLAYS)) {
                // CAMERA_OVERLAYS has no Fabric element of its own, so the layer goes after
                // MISC_OVERLAYS.
                HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS, id, layer::render);
            } else if (other.equals(VanillaGuiLayers.CROSSHAIR)) {
                HudElementRegistry.attachElementAfter(VanillaHudElements.CROSSHAIR, id, layer::render);
            } else {
                throw new IllegalArgumentException("No Fabric hook for layers above " + other);
            }
        }

        @Override
        public void registerAboveAll(Identifier id, GuiLayer layer) {
            // Each call appends, so above-all layers keep their registration order.
            HudElementRegistry.addLast(id, layer::render);
        }
    };

    private FabricGuiLayers() {
    }
}
