/*
 * Asks listeners whether an effect instance may be put on a living entity. The abstract base
 * carries the entity and the effect. Applicable adds a three-way result that starts at DEFAULT and
 * is read after dispatch, either to fall back on the game's rules or to force the outcome.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/** Effect events of a living entity; only {@link Applicable} is posted. */
public abstract class MobEffectEvent extends Event {
    private final LivingEntity entity;
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        this.entity = entity;
        this.effectInstance = effectInstance;
    }

    public LivingEntity getEntity() { return entity; }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /**
     * Asks whether the effect may be applied. {@link Result#DEFAULT} leaves the decision to the
     * game's own rules; the other two override it.
     */
    public static class Applicable extends MobEffectEvent {
        /**
         * Starts at DEFAULT, so an event that no listener answers changes nothing.
         */
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance effectInstance) {
            super(entity, effectInstance);
        }

        public Result getResult() { return result; }

        /**
         * Any listener may overwrite an earlier answer; only the final value counts.
         */
        public void setResult(Result result) { this.result = result; }

        public enum Result {
            APPLY, DEFAULT, DO_NOT_APPLY
        }
    }
}
