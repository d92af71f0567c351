/*
 * Reports a finished conversion by pairing the original living entity, kept by the abstract base,
 * with its replacement, kept by Post. The event is not cancellable, so listeners can only react.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;

import net.minecraft.world.entity.LivingEntity;

/** Fired after a living entity turned into another one, e.g. a villager into a zombie villager. */
public abstract class LivingConversionEvent extends Event {
    private final LivingEntity entity;

    protected LivingConversionEvent(LivingEntity entity) {
        this.entity = entity;
    }

    /** The entity before the conversion. */
    public LivingEntity getEntity() { return entity; }

    public static class Post extends LivingConversionEvent {
        private final LivingEntity outcome;

        /**
         * Both entities are fixed at construction; no setter exists for the outcome.
         */
        public Post(LivingEntity entity, LivingEntity outcome) {
            super(entity);
            this.outcome = outcome;
        }

        /** The entity that replaced {@link #getEntity()}. */
        public LivingEntity getOutcome() { return outcome; }
    }
}
