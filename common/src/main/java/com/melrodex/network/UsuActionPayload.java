/*
 * Carries a POUND or TURN action, with a judgment the client has already worked out, to the server
 * for the mortar block entity at pos. handle runs its checks in order: player is a ServerPlayer,
 * position is loaded, within reach, and holds a UsuBlockEntity. Only then does it call handlePound
 * or handleTurn, passing the cycle and the decoded Judgment.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.platform.network.IPayloadContext;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Клиент → сервер: действие {@link #POUND} или {@link #TURN} с уже рассчитанной оценкой. */
public record UsuActionPayload(BlockPos pos, byte action, int cycle, byte judgment) implements CustomPacketPayload {

    /**
     * Codes for action. Any other byte passes the guards in handle and is then dropped with no
     * effect.
     */
    public static final byte POUND = 0;
    public static final byte TURN = 1;

    public static final Type<UsuActionPayload> TYPE = new Type<>(MelroDex.id("usu_action"));

    /**
     * Wire order: block position, action byte, cycle as a VarInt, judgment byte.
     */
    public static final StreamCodec<FriendlyByteBuf, UsuActionPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, UsuActionPayload::pos,
            ByteBufCodecs.BYTE, UsuActionPayload::action,
            ByteBufCodecs.VAR_INT, UsuActionPayload::cycle,
            ByteBufCodecs.BYTE, UsuActionPayload::judgment,
            UsuActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UsuActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Checked before getBlockEntity, so a position in an unloaded chunk is rejected
            // without the lookup.
            if (!player.level().isLoaded(payload.pos())) return;
            // The 1.0 adds one block to the player's normal interaction reach.
            if (!player.canInteractWithBlock(payload.pos(), 1.0)) return;
            var be = player.level().getBlockEntity(payload.pos());
            if (!(be instanceof UsuBlockEntity usu)) return;

            // Decoded once for both branches; how a byte maps to a Judgment is up to
            // Judgment.byId.
            Judgment judgment = Judgment.byId(payload.judgment());
            if (payload.action() == POUND) {
                // Удар принимается только с киной в основной руке.
                if (!player.getMainHandItem().is(ModItems.KINE.get())) return;
                usu.handlePound(player, payload.cycle(), judgment);
            } else if (payload.action() == TURN) {
                // Unlike POUND, a turn needs no item in hand; both hand the client's cycle on as
                // it came.
                usu.handleTurn(player, payload.cycle(), judgment);
            }
        });
    }
}
