/*
 * Implements the platform PayloadRegistrar for Fabric; init hands an instance to
 * ModNetwork.register, which calls playToServer and playToClient for each payload. A server-bound
 * type has its codec registered and gets a global receiver right away, and each received payload
 * is passed to the handler together with an IPayloadContext wrapping the sending player and the
 * server as its main-thread executor. A client-bound type only has its codec registered here, and
 * its handler is stored in CLIENT_RECEIVERS for client-side code to install.
 */
package com.melrodex.fabric;

import com.melrodex.network.ModNetwork;
import com.melrodex.platform.network.IPayloadContext;
import com.melrodex.platform.network.PayloadRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.player.Player;

/**
 * {@link PayloadRegistrar} backed by Fabric Networking API. Server-bound
 * payloads get a global receiver right away; client-bound handlers are
 * collected for the client side.
 */
final class FabricNetworking implements PayloadRegistrar {
    /** A client-bound payload type together with its handler. */
    record ClientReceiver<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            PayloadRegistrar.IPayloadHandler<T> handler) {}

    /**
     * A static, unsynchronized list that playToClient appends to; it stays empty until
     * ModNetwork.register has run.
     */
    static final List<ClientReceiver<?>> CLIENT_RECEIVERS = new ArrayList<>();

    private FabricNetworking() {}

    static void init() {
        ModNetwork.register(new FabricNetworking());
    }

    @Override
    public <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, PayloadRegistrar.IPayloadHandler<T> handler) {
        PayloadTypeRegistry.serverboundPlay().register(type, codec);
        // The server is passed as the Executor, so the handler's queued work runs on the server
        // thread.
        ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
                handler.handle(payload, context(context.player(), context.server())));
    }

    @Override
    public <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, PayloadRegistrar.IPayloadHandler<T> handler) {
        PayloadTypeRegistry.clientboundPlay().register(type, codec);
        CLIENT_RECEIVERS.add(new ClientReceiver<>(type, handler));
    }

    /**
     * Builds a per-packet context that exposes the player and routes queued work to the given
     * executor.
     */
    static IPayloadContext context(Player player, Executor mainThread) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public void enqueueWork(Runnable task) {
                // Run inline when already on the main thread, otherwise hand off.
                if (mainThread instanceof BlockableEventLoop<?> loop && loop.isSameThread()) {
                    task.run();
                } else {
                    mainThread.execute(task);
                }
            }
        };
    }
}
