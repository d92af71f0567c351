// Stand-in for NeoForge's LivingConversionEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class LivingConversionEvent extends Event {
/**
 * Post extends Event directly here, while NeoForge's Post extends LivingConversionEvent.
 */
public static class Post extends Event {
    private final LivingEntity entity;
    private final LivingEntity outcome;
    public Post(LivingEntity entity, LivingEntity outcome) {
        this.entity = entity;
        this.outcome = outcome;
    }
    public LivingEntity getEntity() { return entity; }
    public LivingEntity getOutcome() { return outcome; }
}
}
