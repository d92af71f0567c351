// Stand-in for NeoForge's EntityAttributeCreationEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map = new LinkedHashMap<>();

    /**
     * A repeated type silently replaces its entry here, whereas NeoForge throws on a duplicate.
     */
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { map.put(type, supplier); }
    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributes() { return map; }
}
