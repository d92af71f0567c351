// Stand-in for NeoForge's MobEffectEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class MobEffectEvent extends Event {
    /**
     * Extends Event, not MobEffectEvent as in NeoForge, so a MobEffectEvent listener does not
     * receive it here.
     */
    public static class Applicable extends Event {
        private final LivingEntity entity;
        private final MobEffectInstance effectInstance;
        private Result result;
        public LivingEntity getEntity() { return entity; }
        public MobEffectInstance getEffectInstance() { return effectInstance; }
        public Result getResult() { return result; }
        public void setResult(Result result) { this.result = result; }
        public Applicable(LivingEntity entity, MobEffectInstance effectInstance) {
            this.entity = entity;
            this.effectInstance = effectInstance;
            this.result = Result.DEFAULT;
        }

        public enum Result { APPLY, DEFAULT, DO_NOT_APPLY }
    }
}
