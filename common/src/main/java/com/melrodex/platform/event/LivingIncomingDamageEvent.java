/*
 * Pre-damage hook holding the target, the damage source and a rewritable amount. The entity and
 * source are fixed, while any listener may replace the amount; the last value set is the one read
 * back.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Fired before damage is applied; the amount set here is the one dealt, canceling deals none. */
public class LivingIncomingDamageEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;
    /**
     * Not clamped: a listener may set zero or a negative amount, and it is kept unchanged.
     */
    private float amount;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    public LivingEntity getEntity() { return entity; }

    public DamageSource getSource() { return source; }

    public float getAmount() { return amount; }

    public void setAmount(float amount) { this.amount = amount; }
}
