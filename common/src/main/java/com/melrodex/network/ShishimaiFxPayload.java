/*
 * Tells clients to play a lion-dance effect. The effect is picked by kind, tied to an entity
 * number, and comes with a time and a value. All fields go over the wire as variable-length
 * numbers in declaration order.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShishimaiFxPayload(int kind, int entity, long time, int value) implements CustomPacketPayload {

    /**
     * Codes for kind. The codec does not check the range, and what value means per kind is left to
     * the receiver.
     */
    public static final int CLACK = 0;
    public static final int DANCE = 1;
    public static final int STOP = 2;
    public static final int EXCITEMENT = 3;
    public static final int EAT = 4;

    public static final Type<ShishimaiFxPayload> TYPE = new Type<>(MelroDex.id("shishimai_fx"));

    /**
     * A negative entity or value still encodes, but as a five-byte VarInt. time uses VarLong, so
     * large tick counts grow to as many as ten bytes.
     */
    public static final StreamCodec<ByteBuf, ShishimaiFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShishimaiFxPayload::kind,
            ByteBufCodecs.VAR_INT, ShishimaiFxPayload::entity,
            ByteBufCodecs.VAR_LONG, ShishimaiFxPayload::time,
            ByteBufCodecs.VAR_INT, ShishimaiFxPayload::value,
            ShishimaiFxPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
