// Stand-in for NeoForge's RegisterItemModelsEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterItemModelsEvent extends Event {
    public final Map<Identifier, MapCodec<?>> models = new LinkedHashMap<>();

    public void register(Identifier id, MapCodec<?> codec) { models.put(id, codec); }
}
