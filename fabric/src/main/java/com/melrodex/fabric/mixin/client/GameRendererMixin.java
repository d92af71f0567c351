/*
 * Brackets each frame with RenderFrameEvent: Pre is posted at the start of extract with its
 * DeltaTracker argument, and Post at the end of render.
 */
package com.melrodex.fabric.mixin.client;

import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.event.RenderFrameEvent;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
abstract class GameRendererMixin {
    @Inject(method = "extract", at = @At("HEAD"))
    private void nyd$framePre(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        EventBus.GAME.post(new RenderFrameEvent.Pre(deltaTracker));
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void nyd$framePost(CallbackInfo ci) {
        // This handler receives only the callback info, so Post takes Minecraft's current delta
        // tracker instead.
        EventBus.GAME.post(new RenderFrameEvent.Post(Minecraft.getInstance().getDeltaTracker()));
    }
}
