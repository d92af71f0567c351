/*
 * Sends mortar events from the server to clients so they can play effects. Each packet holds the
 * block position, an event kind, a judgment byte, a combo count and an extra int. The codec writes
 * these fields in declaration order.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Сервер → клиент: FX ударов/комбо. */
public record UsuEventPayload(BlockPos pos, byte kind, byte judgment, short combo, int extra) implements CustomPacketPayload {

    /**
     * Codes for kind. Nothing checks the range, so an unknown byte still decodes.
     */
    public static final byte INSERT = 0;
    public static final byte POUND = 1;
    public static final byte TURN = 2;
    public static final byte COMPLETE = 3;
    public static final byte COLLECT = 4;
    public static final byte STICK = 5;
    public static final byte PAUSE = 6;

    public static final Type<UsuEventPayload> TYPE = new Type<>(MelroDex.id("usu_event"));

    /**
     * Fixed widths for the position, the two bytes and the two-byte combo, whose top is 32767.
     * extra is a VarInt, and a negative one takes five bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, UsuEventPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, UsuEventPayload::pos,
            ByteBufCodecs.BYTE, UsuEventPayload::kind,
            ByteBufCodecs.BYTE, UsuEventPayload::judgment,
            ByteBufCodecs.SHORT, UsuEventPayload::combo,
            ByteBufCodecs.VAR_INT, UsuEventPayload::extra,
            UsuEventPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
