/*
 * Adapts the mod's PayloadRegistrar to NeoForge's. Each registration forwards the type and codec
 * to NeoForge and replaces the mod's handler with a lambda. The lambda wraps NeoForge's per-packet
 * context in a Context record, so handlers only see the platform IPayloadContext: the player and
 * enqueueWork.
 */
package com.melrodex.neoforge;

import com.melrodex.platform.network.IPayloadContext;
import com.melrodex.platform.network.PayloadRegistrar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * The loader-neutral PayloadRegistrar over NeoForge's registrar. Types and codecs pass through
 * unchanged; each handler is wrapped so it receives the platform's context.
 */
final class NeoForgePayloadRegistrar implements PayloadRegistrar {
	/**
	 * The NeoForge registrar that every registration goes to; set once by the constructor.
	 */
	private final net.neoforged.neoforge.network.registration.PayloadRegistrar registrar;

	NeoForgePayloadRegistrar(net.neoforged.neoforge.network.registration.PayloadRegistrar registrar) {
		this.registrar = registrar;
	}

	@Override
	public <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		// A new Context wraps each arriving packet's context; the payload reaches the mod's
		// handler unchanged.
		registrar.playToServer(type, codec, (payload, context) -> handler.handle(payload, new Context(context)));
	}

	@Override
	public <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		// Wrapped as in playToServer, for payloads bound for the client.
		registrar.playToClient(type, codec, (payload, context) -> handler.handle(payload, new Context(context)));
	}

	/** The platform's view of NeoForge's per-packet context. */
	private record Context(net.neoforged.neoforge.network.handling.IPayloadContext context)
			implements IPayloadContext {
		@Override
		public Player player() {
			// Returns whatever player NeoForge's context gives for this packet.
			return context.player();
		}

		@Override
		public void enqueueWork(Runnable task) {
			// NeoForge runs the task on the main thread of the receiving side.
			context.enqueueWork(task);
		}
	}
}
