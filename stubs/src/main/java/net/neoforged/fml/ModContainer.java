// Stand-in for NeoForge's ModContainer: written from this mod's calls, not the real class.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();
    private final Map<ModConfig.Type, ModConfigSpec> configs = new HashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }
    public IEventBus getEventBus() { return eventBus; }

    public <T> void registerExtensionPoint(Class<T> type, T point) { extensionPoints.put(type, point); }

    public <T> T getExtensionPoint(Class<T> type) { return type.cast(extensionPoints.get(type)); }

    /**
     * Only keeps the spec in this map, one per type, with a second call replacing the first.
     * NeoForge instead hands the spec to its config tracker, which loads it from a file.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }

    public ModConfigSpec getConfig(ModConfig.Type type) { return configs.get(type); }
}
