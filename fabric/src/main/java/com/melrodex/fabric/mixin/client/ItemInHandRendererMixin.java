/*
 * Gives listeners the first-person hand render. At the head of renderArmWithItem it wraps the
 * frame's SubmitNodeCollector in a fresh SubmitBuffers and posts a RenderHandEvent with the hand,
 * pose stack, light, timing values and held stack. It then flushes the buffers and cancels the
 * vanilla arm and item if the event was cancelled.
 */
package com.melrodex.fabric.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.SubmitBuffers;
import com.melrodex.platform.client.event.RenderHandEvent;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts {@code RenderHandEvent} for each first-person hand; a cancelled event skips the vanilla hand. */
@Mixin(ItemInHandRenderer.class)
abstract class ItemInHandRendererMixin {

    /**
     * HEAD runs before the method's own body, so a cancel here skips all of it.
     */
    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void nyd$renderHand(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
            float swingProgress, ItemStack stack, float equipProgress, PoseStack poseStack, SubmitNodeCollector collector,
            int packedLight, CallbackInfo ci) {
        // Made anew for each call and flushed before the method returns, so nothing a listener
        // submitted carries into the next hand.
        SubmitBuffers buffers = new SubmitBuffers(collector);
        RenderHandEvent event = EventBus.GAME.post(new RenderHandEvent(hand, poseStack, buffers, packedLight,
                partialTick, pitch, swingProgress, equipProgress, stack));
        // Flushed before the cancel check, so what listeners drew is kept when the vanilla hand is skipped.
        buffers.flush();
        if (event.isCanceled()) {
            ci.cancel();
        }
    }
}
