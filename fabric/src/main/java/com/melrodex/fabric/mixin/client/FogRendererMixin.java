/*
 * Lets listeners change the computed fog colour: after computeFogColor has filled the colour
 * vector, its red, green and blue are posted in a ComputeFogColor event and the event's values are
 * written back into the same vector.
 */
package com.melrodex.fabric.mixin.client;

import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.event.ViewportEvent;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FogRenderer.class)
abstract class FogRendererMixin {
    @Inject(method = "computeFogColor", at = @At("TAIL"))
    private void nyd$fogColor(
            Camera camera,
            float partialTick,
            ClientLevel level,
            int renderDistance,
            float darkenWorld,
            Vector4f color,
            CallbackInfo ci) {
        var event = EventBus.GAME.post(new ViewportEvent.ComputeFogColor(
                camera, partialTick, Minecraft.getInstance().gameRenderer, color.x, color.y, color.z));
        // Alpha is kept from vanilla because the event carries only three channels.
        color.set(event.getRed(), event.getGreen(), event.getBlue(), color.w);
    }
}
