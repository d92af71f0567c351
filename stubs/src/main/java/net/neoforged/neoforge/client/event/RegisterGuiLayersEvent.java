// Stand-in for NeoForge's RegisterGuiLayersEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {
    /** The layers in drawing order; vanilla layer ids stand in the list as they are named. */
    public final List<Identifier> order = new ArrayList<>();
    public final java.util.Map<Identifier, GuiLayer> layers = new java.util.HashMap<>();

    /**
     * An id that is already registered is inserted again here, and an unknown anchor is appended
     * instead of being rejected. NeoForge throws IllegalArgumentException for both.
     */
    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        int at = order.indexOf(other);
        if (at < 0) {
            order.add(other);
            at = order.size() - 1;
        }
        order.add(at + 1, id);
        layers.put(id, layer);
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        order.add(id);
        layers.put(id, layer);
    }
}
