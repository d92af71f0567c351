/*
 * Carries a player's lion-dance action to the server. handle runs the work through the context,
 * makes sure the sender is a ServerPlayer, then sends CLACK to Shishimai.clack with the target and
 * grade, or DANCE to Shishimai.toggleDance.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.platform.network.IPayloadContext;
import com.melrodex.shishimai.Shishimai;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Действия игрока со львом: клацанье {@code CLACK} (цель и оценка),
 * либо переключение танца {@code DANCE}.
 */
public record ShishimaiPayload(int action, int target, int grade) implements CustomPacketPayload {

    /**
     * Codes for action. Any other value decodes fine and is then ignored by handle.
     */
    public static final int CLACK = 0;
    public static final int DANCE = 1;

    public static final Type<ShishimaiPayload> TYPE = new Type<>(MelroDex.id("shishimai"));

    /**
     * Three VarInts in declaration order, so small codes and grades take one byte each.
     */
    public static final StreamCodec<ByteBuf, ShishimaiPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShishimaiPayload::action,
            ByteBufCodecs.VAR_INT, ShishimaiPayload::target,
            ByteBufCodecs.VAR_INT, ShishimaiPayload::grade,
            ShishimaiPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The checks run inside the work passed to ctx.enqueueWork, not in the caller. A sender that
     * is not a ServerPlayer makes it return quietly.
     */
    public static void handle(ShishimaiPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (payload.action == CLACK) {
                // target and grade are passed on exactly as the client sent them; this method does
                // not check their range.
                Shishimai.clack(player, payload.target, payload.grade);
            } else if (payload.action == DANCE) {
                // DANCE ignores target and grade.
                Shishimai.toggleDance(player);
            }
        });
    }
}
