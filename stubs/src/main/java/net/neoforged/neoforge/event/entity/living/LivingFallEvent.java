// Stand-in for NeoForge's LivingFallEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Extends Event directly, where NeoForge's extends LivingEvent.
 */
public class LivingFallEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private double distance;
    private float damageMultiplier;
    public LivingFallEvent(LivingEntity entity, double distance, float damageMultiplier) {
        this.entity = entity;
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }
    public LivingEntity getEntity() { return entity; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
    public float getDamageMultiplier() { return damageMultiplier; }
    public void setDamageMultiplier(float damageMultiplier) { this.damageMultiplier = damageMultiplier; }
}
