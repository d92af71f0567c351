package com.melrodex.fabric.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Cancellable;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalDoubleRef;
import com.llamalad7.mixinextras.sugar.ref.LocalFloatRef;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.event.LivingDeathEvent;
import com.melrodex.platform.event.LivingEntityUseItemEvent;
import com.melrodex.platform.event.LivingFallEvent;
import com.melrodex.platform.event.LivingIncomingDamageEvent;
import com.melrodex.platform.event.MobEffectEvent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bridges the {@link LivingEntity} events that have no Fabric callback: death, fall, incoming
 * damage, effect applicability and item use. What listeners change is copied back as the
 * NeoForge bridge does.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityMixin {
    @Shadow
    protected int useItemRemaining;

    /** A cancelled death leaves the entity alive; what keeps it so (health) is the listener's job. */
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void nyd$death(DamageSource source, CallbackInfo ci) {
        if (EventBus.GAME.post(new LivingDeathEvent((LivingEntity) (Object) this, source)).isCanceled()) {
            ci.cancel();
        }
    }

    /** Distance (narrowed to float, as on NeoForge) and multiplier are written back; a cancelled fall deals nothing. */
    @Inject(method = "causeFallDamage", at = @At("HEAD"), cancellable = true)
    private void nyd$fall(double fallDistance, float multiplier, DamageSource source, CallbackInfoReturnable<Boolean> cir,
            @Local(argsOnly = true) LocalDoubleRef distance, @Local(argsOnly = true) LocalFloatRef damageMultiplier) {
        LivingFallEvent event = EventBus.GAME.post(
                new LivingFallEvent((LivingEntity) (Object) this, (float) fallDistance, multiplier));
        if (event.isCanceled()) {
            cir.setReturnValue(false);
            return;
        }
        distance.set(event.getDistance());
        damageMultiplier.set(event.getDamageMultiplier());
    }

    /**
     * Posted once the hit got past the invulnerability checks, right where a sleeper would be woken;
     * the amount listeners leave is the amount that lands, and a cancelled hit does not land.
     */
    @Inject(method = "hurtServer", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;isSleeping()Z", ordinal = 0), cancellable = true)
    private void nyd$incomingDamage(ServerLevel level, DamageSource source, float original,
            CallbackInfoReturnable<Boolean> cir, @Local(argsOnly = true) LocalFloatRef amount) {
        // Skip building the event when no listener observes it.
        if (!EventBus.GAME.hasListeners(LivingIncomingDamageEvent.class)) return;
        LivingIncomingDamageEvent event = EventBus.GAME.post(
                new LivingIncomingDamageEvent((LivingEntity) (Object) this, source, amount.get()));
        amount.set(event.getAmount());
        if (event.isCanceled()) cir.setReturnValue(false);
    }

    /** Only an explicit APPLY or DO_NOT_APPLY overrides the entity's own answer. */
    @ModifyExpressionValue(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;canBeAffected(Lnet/minecraft/world/effect/MobEffectInstance;)Z"))
    private boolean nyd$effectApplicable(boolean vanilla, MobEffectInstance instance) {
        MobEffectEvent.Applicable event = EventBus.GAME.post(
                new MobEffectEvent.Applicable((LivingEntity) (Object) this, instance));
        return switch (event.getResult()) {
            case APPLY -> true;
            case DO_NOT_APPLY -> false;
            default -> vanilla;
        };
    }

    /** The duration listeners leave is the use's duration; a cancelled start does not start using. */
    @WrapOperation(method = "startUsingItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/ItemStack;getUseDuration(Lnet/minecraft/world/entity/LivingEntity;)I"))
    private int nyd$startUsing(ItemStack stack, LivingEntity entity, Operation<Integer> original,
            @Cancellable CallbackInfo ci) {
        int duration = original.call(stack, entity);
        LivingEntityUseItemEvent.Start event = EventBus.GAME.post(
                new LivingEntityUseItemEvent.Start((LivingEntity) (Object) this, stack, duration));
        if (event.isCanceled()) {
            ci.cancel();
            return duration;
        }
        return event.getDuration();
    }

    /** Listeners see a copy of the stack as it was before finishing; their result stack is what the hand gets. */
    @WrapOperation(method = "completeUsingItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/ItemStack;finishUsingItem(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack nyd$finishUsing(ItemStack stack, Level level, LivingEntity entity, Operation<ItemStack> original) {
        ItemStack used = stack.copy();
        int remaining = this.useItemRemaining;
        ItemStack result = original.call(stack, level, entity);
        return EventBus.GAME.post(new LivingEntityUseItemEvent.Finish(
                (LivingEntity) (Object) this, used, remaining, result)).getResultStack();
    }
}
