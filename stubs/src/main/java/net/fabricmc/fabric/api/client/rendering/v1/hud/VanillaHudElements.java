// Stand-in for Fabric's VanillaHudElements: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    /**
     * Fabric defines many more vanilla element ids than these two.
     */
    public static final Identifier MISC_OVERLAYS = Identifier.withDefaultNamespace("misc_overlays");
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");

    private VanillaHudElements() {}
}
