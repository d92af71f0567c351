/*
 * Puts an InteractionKeyMappingTriggered event in front of the attack and use clicks through
 * nyd$clickCanceled. The attack click posts once at the head of startAttack with the main hand,
 * and the use click posts once per hand tried in startUseItem. A cancelled event stops that click
 * and, if the event still asks for a swing, swings the hand. LeftClickEmpty is posted separately,
 * where startAttack resets the attack strength ticker.
 */
package com.melrodex.fabric.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.event.InputEvent;
import com.melrodex.platform.event.PlayerInteractEvent;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Posts {@code InputEvent.InteractionKeyMappingTriggered} for the attack and use clicks, and
 * {@code PlayerInteractEvent.LeftClickEmpty} for an attack at nothing. A cancelled click does
 * nothing but swing the hand, and only if the listeners left swinging on.
 */
@Mixin(Minecraft.class)
abstract class MinecraftMixin {

    /**
     * The attack click posts as button 0 with the attack key and main hand; the use click below
     * posts as button 1.
     */
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void nyd$attackKey(CallbackInfoReturnable<Boolean> cir) {
        Minecraft self = (Minecraft) (Object) this;
        // With no player there is no event and startAttack runs untouched; with one, a cancel
        // makes it return false at once.
        if (self.player != null && nyd$clickCanceled(0, self.options.keyAttack, InteractionHand.MAIN_HAND)) {
            cir.setReturnValue(false);
        }
    }

    /** Once per hand, before that hand's use; a cancelled hand ends the click. */
    @Inject(method = "startUseItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;getItemInHand(Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/item/ItemStack;"),
            cancellable = true)
    private void nyd$useKey(CallbackInfo ci, @Local InteractionHand hand) {
        // Cancelling returns from the whole method, so hands not tried yet are skipped too.
        if (nyd$clickCanceled(1, ((Minecraft) (Object) this).options.keyUse, hand)) {
            ci.cancel();
        }
    }

    /**
     * Not reached when the head hook has cancelled startAttack, so a cancelled attack click never
     * posts LeftClickEmpty.
     */
    @Inject(method = "startAttack", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;resetAttackStrengthTicker()V"))
    private void nyd$leftClickEmpty(CallbackInfoReturnable<Boolean> cir) {
        EventBus.GAME.post(new PlayerInteractEvent.LeftClickEmpty(((Minecraft) (Object) this).player));
    }

    /**
     * Returns true only when the event was cancelled; the swing happens only on that path, and
     * only if shouldSwingHand is still set after the listeners ran.
     */
    @Unique
    private boolean nyd$clickCanceled(int button, KeyMapping key, InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered event = EventBus.GAME.post(
                new InputEvent.InteractionKeyMappingTriggered(button, key, hand));
        if (!event.isCanceled()) {
            return false;
        }
        if (event.shouldSwingHand()) {
            ((Minecraft) (Object) this).player.swing(hand);
        }
        return true;
    }
}
