// Stand-in for Fabric's HudElementRegistry: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** The HUD's elements in drawing order; vanilla ones stand in the list by id. */
    public static final List<Identifier> ORDER = new ArrayList<>(List.of(VanillaHudElements.MISC_OVERLAYS, VanillaHudElements.CROSSHAIR));
    public static final Map<Identifier, HudElement> ELEMENTS = new HashMap<>();

    private HudElementRegistry() {}

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        int at = ORDER.indexOf(after);
        if (at < 0) throw new IllegalArgumentException("No HUD element " + after);
        ORDER.add(at + 1, id);
        ELEMENTS.put(id, element);
    }

    public static void addLast(Identifier id, HudElement element) {
        ORDER.add(id);
        ELEMENTS.put(id, element);
    }
}
