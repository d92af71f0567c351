/*
 * Wraps the two group-adding calls in the HUD constructor and never calls the original operation.
 * Each layer of the incoming group is added to target on its own, with the group's condition
 * checked per render. This leaves room to slot our render points between layers. The first call
 * (ordinal 0) gets hooks after its first and second layers. The second call gets one hook on top
 * of all its layers.
 */
package com.melrodex.fabric.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.melrodex.fabric.client.FabricGuiLayers;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_329;
import net.minecraft.class_9080;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Interleaves our render points into vanilla's HUD layer groups: after the first and second layer of the
 * main group, and on top of the overlay group.
 */
@Mixin(class_329.class)
abstract class GuiMixin {
    @WrapOperation(
        method = "<init>",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_9080;method_55811(Lnet/minecraft/class_9080;Ljava/util/function/BooleanSupplier;)Lnet/minecraft/class_9080;",
            ordinal = 0))
    private class_9080 nyd$mainHud(class_9080 target, class_9080 group, BooleanSupplier condition, Operation<class_9080> original) {
        // Reads the group's layer list through LayeredDrawAccessor.
        List<class_9080.class_9081> layers = ((LayeredDrawAccessor) group).nyd$layers();
        for (int i = 0; i < layers.size(); i++) {
            class_9080.class_9081 layer = layers.get(i);
            // The condition is evaluated on each render, so the layer is skipped on any frame
            // where it is false.
            target.method_55810((graphics, deltaTracker) -> {
                if (condition.getAsBoolean()) {
                    layer.render(graphics, deltaTracker);
                }
            });
            // With layers A, B, C, the order becomes A, renderAfterCameraOverlays, B,
            // renderAfterCrosshair, C. These hooks are not gated by condition. A group with fewer
            // than two layers never gets the later hook.
            if (i == 0) {
                target.method_55810(FabricGuiLayers::renderAfterCameraOverlays);
            }
            if (i == 1) {
                target.method_55810(FabricGuiLayers::renderAfterCrosshair);
            }
        }
        return target;
    }

    @WrapOperation(
        method = "<init>",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_9080;method_55811(Lnet/minecraft/class_9080;Ljava/util/function/BooleanSupplier;)Lnet/minecraft/class_9080;",
            ordinal = 1))
    private class_9080 nyd$overlays(class_9080 target, class_9080 group, BooleanSupplier condition, Operation<class_9080> original) {
        for (class_9080.class_9081 layer : ((LayeredDrawAccessor) group).nyd$layers()) {
            target.method_55810((graphics, deltaTracker) -> {
                if (condition.getAsBoolean()) {
                    layer.render(graphics, deltaTracker);
                }
            });
        }
        // renderOnTop is added after every overlay layer, and the method returns target, the
        // result of the final add.
        return target.method_55810(FabricGuiLayers::renderOnTop);
    }
}
