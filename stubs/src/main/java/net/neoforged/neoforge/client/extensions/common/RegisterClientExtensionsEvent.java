// Stand-in for NeoForge's RegisterClientExtensionsEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    public final Map<Item, IClientItemExtensions> items = new LinkedHashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... targets) {
        for (Item item : targets) items.put(item, extensions);
    }
}
