/*
 * Wraps the boolean call in method_7861 that clears effects. It first collects every active effect
 * that is a ModEffects.MilkProof or that FabricPlatform.isMilkProof accepts. If none are found,
 * the original call runs unchanged. Otherwise each remaining effect is removed one at a time, and
 * the milk-proof ones stay.
 */
package com.melrodex.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.melrodex.fabric.FabricPlatform;
import com.melrodex.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1805;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Milk-proof effects survive a bucket of milk. */
@Mixin(class_1805.class)
abstract class MilkBucketItemMixin {
    @WrapOperation(method = "method_7861", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_6012()Z"))
    private boolean nyd$keepBoons(class_1309 entity, Operation<Boolean> original) {
        List<class_6880<class_1291>> boons = new ArrayList<>();
        for (class_1293 instance : entity.method_6026()) {
            if (instance.method_5579().comp_349() instanceof ModEffects.MilkProof || FabricPlatform.isMilkProof(instance)) {
                boons.add(instance.method_5579());
            }
        }
        if (boons.isEmpty()) {
            return original.call(entity);
        }
        boolean removed = false;
        // Loops over a copy because effects are removed while the loop runs.
        for (class_1293 instance : List.copyOf(entity.method_6026())) {
            if (!boons.contains(instance.method_5579())) {
                removed |= entity.method_6016(instance.method_5579());
            }
        }
        // True if at least one effect was removed. When only milk-proof effects are active, this
        // is false.
        return removed;
    }
}
