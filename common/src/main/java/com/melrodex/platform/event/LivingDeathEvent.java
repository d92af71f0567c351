/*
 * Gives listeners the dying entity and the damage source involved. It is cancellable so a handler
 * can veto the death, while both fields stay read-only.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Fired when a living entity is about to die; canceling keeps it alive. */
public class LivingDeathEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public LivingEntity getEntity() { return entity; }

    public DamageSource getSource() { return source; }
}
