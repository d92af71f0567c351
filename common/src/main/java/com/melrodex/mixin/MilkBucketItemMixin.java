/*
 * Wraps the removeAllEffects call inside the clear-all-effects consume effect. It first collects
 * effects whose type is a ModEffects.MilkProof or that MilkProof.contains accepts. If there are
 * none, the original call runs unchanged. Otherwise each other effect is removed one by one, and
 * the result is whether any removal happened.
 */
package com.melrodex.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.melrodex.platform.MilkProof;
import com.melrodex.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Milk clears every effect except the milk-proof ones. */
@Mixin(ClearAllStatusEffectsConsumeEffect.class)
abstract class MilkBucketItemMixin {

    @WrapOperation(method = "apply", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;removeAllEffects()Z"))
    private boolean nyd$keepBoons(LivingEntity entity, Operation<Boolean> original) {
        List<Holder<MobEffect>> boons = new ArrayList<>();
        for (MobEffectInstance instance : entity.getActiveEffects()) {
            if (instance.getEffect().value() instanceof ModEffects.MilkProof
                    || MilkProof.contains(instance))
                boons.add(instance.getEffect());
        }
        if (boons.isEmpty()) return original.call(entity);
        boolean removed = false;
        // Iterates over a copy, because removeEffect changes the live active-effect collection
        // during the loop.
        for (MobEffectInstance instance : List.copyOf(entity.getActiveEffects())) {
            if (!boons.contains(instance.getEffect()))
                removed |= entity.removeEffect(instance.getEffect());
        }
        return removed;
    }
}
