/*
 * Lets listeners reshape fall damage for a living entity that lands. The poster supplies the
 * distance and the multiplier, listeners may overwrite either one, and the event can be canceled
 * through its marker interface.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;

import net.minecraft.world.entity.LivingEntity;

/** Fired when a living entity lands; the values set here are the ones the fall damage uses. */
public class LivingFallEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    /**
     * Mutable, like the multiplier. There is no range check, so a listener may set zero or a
     * negative value, and that exact value is what gets read back.
     */
    private float distance;
    private float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        this.entity = entity;
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public LivingEntity getEntity() { return entity; }

    public float getDistance() { return distance; }

    public void setDistance(float distance) { this.distance = distance; }

    public float getDamageMultiplier() { return damageMultiplier; }

    public void setDamageMultiplier(float damageMultiplier) { this.damageMultiplier = damageMultiplier; }
}
