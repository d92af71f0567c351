// Stand-in for Minecraft's Brain: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** A mob's memories; its owner's AI acts on them each tick. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        // Any memory type is stored here, where the game's Brain keeps only the types it was
        // created with.
        if (value == null) memories.remove(type); else memories.put(type, value);
    }

    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) {
        setMemory(type, value.orElse(null));
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }
}
