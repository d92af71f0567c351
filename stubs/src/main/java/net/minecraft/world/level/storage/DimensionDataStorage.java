// Stand-in for Minecraft's DimensionDataStorage: written from this mod's calls, not the real class.
// Each level's saved data, one instance per type id, kept for the life of the server.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        // The first request always constructs a new instance; Minecraft's storage first tries
        // loading the saved file.
        return (T) cache.computeIfAbsent(type.id(), id -> type.constructor().get());
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        return (T) cache.get(type.id());
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
    }
}
