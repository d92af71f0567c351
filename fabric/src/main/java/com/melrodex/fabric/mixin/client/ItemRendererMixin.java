/*
 * Replaces the model argument at the head of the item render method. For KINE or KOZUCHI stacks in
 * three display contexts, the model is looked up by id from the client's model manager. Every
 * other stack or context keeps the model it arrived with.
 */
package com.melrodex.fabric.mixin.client;

import com.melrodex.MelroDex;
import com.melrodex.registry.ModItems;

import net.fabricmc.fabric.api.client.model.loading.v1.FabricBakedModelManager;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Swaps the kine/kozuchi item models for their icon models in some display contexts. */
@Mixin(class_918.class)
abstract class ItemRendererMixin {
    @ModifyVariable(
        method = "method_23179(Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;IILnet/minecraft/class_1087;)V",
        at = @At("HEAD"),
        argsOnly = true)
    private class_1087 nyd$iconModel(class_1087 model, class_1799 stack, class_811 context, boolean leftHand,
                                     class_4587 poseStack, class_4597 buffer, int light, int overlay) {
        // Only field_4317, field_4319 and field_4318 are swapped. Any other context returns early.
        if (context != class_811.field_4317 && context != class_811.field_4319 && context != class_811.field_4318) {
            return model;
        }

        // KINE maps to item/kine_icon and KOZUCHI to item/kozuchi_icon. Any other item gives null.
        String icon = stack.method_31574(ModItems.KINE.get()) ? "item/kine_icon"
            : stack.method_31574(ModItems.KOZUCHI.get()) ? "item/kozuchi_icon"
                : null;
        if (icon == null) {
            return model;
        }
        // The lookup runs on every matching render, through the Fabric interface cast, using an id
        // built by MelroDex.id.
        return ((FabricBakedModelManager) class_310.method_1551().method_1554())
            .getModel(MelroDex.id(icon));
    }
}
