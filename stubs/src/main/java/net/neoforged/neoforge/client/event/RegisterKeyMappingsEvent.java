// Stand-in for NeoForge's RegisterKeyMappingsEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public final List<KeyMapping> mappings = new ArrayList<>();
    public final List<KeyMapping.Category> categories = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) { categories.add(category); }

    public void register(KeyMapping mapping) { mappings.add(mapping); }
}
