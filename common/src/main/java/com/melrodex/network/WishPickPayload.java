/*
 * Carries the wish a player picked, by identifier, from the client to the server for the daruma at
 * pos. handle passes pos and wish to Wishes.pick when the sender is a server player who is not a
 * spectator.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.daruma.Wishes;
import com.melrodex.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Клиент → сервер: игрок выбрал желание. */
public record WishPickPayload(BlockPos pos, Identifier wish) implements CustomPacketPayload {

    public static final Type<WishPickPayload> TYPE = new Type<>(MelroDex.id("wish_pick"));

    /**
     * A plain ByteBuf is enough here because the block position and identifier need no registry
     * access.
     */
    public static final StreamCodec<ByteBuf, WishPickPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, WishPickPayload::pos,
            Identifier.STREAM_CODEC, WishPickPayload::wish,
            WishPickPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(WishPickPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Spectators are turned away here; pos and wish go on to Wishes.pick without any
            // checks in this method.
            if (ctx.player() instanceof ServerPlayer player && !player.isSpectator()) {
                Wishes.pick(player, payload.pos, payload.wish);
            }
        });
    }
}
