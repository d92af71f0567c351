/*
 * Wraps a caller-supplied consumer, so code that sets attributes can hand over each living entity
 * type with its attribute set without knowing where the pair ends up. Every put passes straight
 * through to that consumer, with no buffering or checks.
 */
package com.melrodex.platform.event;

import java.util.function.BiConsumer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

/**
 * Collects the default attributes of the mod's living entity types. Not posted on a bus: each
 * loader builds one around its own attribute registry and hands it to
 * {@code ModEntities.registerAttributes}.
 */
public class EntityAttributeCreationEvent {
    private final BiConsumer<EntityType<? extends LivingEntity>, AttributeSupplier> sink;

    public EntityAttributeCreationEvent(BiConsumer<EntityType<? extends LivingEntity>, AttributeSupplier> sink) {
        this.sink = sink;
    }

    /**
     * Forwards at once. A second put for the same type reaches the sink again, and the sink
     * decides what that means.
     */
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier attributes) {
        sink.accept(type, attributes);
    }
}
