package com.melrodex.platform.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Registers typed, codec-backed packets together with their handlers.
 */
public interface PayloadRegistrar {

    <T extends CustomPacketPayload> void playToServer(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler);

    <T extends CustomPacketPayload> void playToClient(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler);

    /** Handler invoked when a packet of this type arrives. */
    @FunctionalInterface
    interface IPayloadHandler<T> {
        /**
         * Called once per received packet with the decoded payload; T matches the registered Type,
         * so the handler needs no cast.
         */
        void handle(T payload, IPayloadContext context);
    }
}
