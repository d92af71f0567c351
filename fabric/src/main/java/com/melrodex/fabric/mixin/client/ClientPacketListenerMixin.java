/*
 * Detects the local player object being replaced while a respawn packet is handled: the player is
 * captured before handleRespawn runs and compared after it returns, and a Clone event carrying the
 * old and new instances is posted when they differ.
 */
package com.melrodex.fabric.mixin.client;

import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.event.ClientPlayerNetworkEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
abstract class ClientPacketListenerMixin {
    @Unique
    private @Nullable LocalPlayer nyd$oldPlayer;

    @Inject(method = "handleRespawn", at = @At("HEAD"))
    private void nyd$beforeRespawn(ClientboundRespawnPacket packet, CallbackInfo ci) {
        this.nyd$oldPlayer = Minecraft.getInstance().player;
    }

    @Inject(method = "handleRespawn", at = @At("RETURN"))
    private void nyd$afterRespawn(ClientboundRespawnPacket packet, CallbackInfo ci) {
        var oldPlayer = this.nyd$oldPlayer;
        var newPlayer = Minecraft.getInstance().player;
        // Cleared before the checks so the captured player is not held on to until the next
        // respawn.
        this.nyd$oldPlayer = null;

        // A missing player on either side, or the same instance kept, leaves nothing to clone from
        // or to.
        if (oldPlayer == null || newPlayer == null || oldPlayer == newPlayer) {
            return;
        }

        EventBus.GAME.post(new ClientPlayerNetworkEvent.Clone(oldPlayer, newPlayer));
    }
}
