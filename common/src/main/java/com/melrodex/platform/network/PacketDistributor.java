package com.melrodex.platform.network;

import com.melrodex.platform.Platform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends a custom payload from client to server, or from server to one player,
 * through the {@link com.melrodex.platform.Platform} backend.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Client side only; the payload's type must be registered through playToServer.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        Platform.get().sendToServer(payload);
    }

    /**
     * Server side only; the payload's type must be registered through playToClient for this player
     * to decode it.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Platform.get().sendToPlayer(player, payload);
    }
}
