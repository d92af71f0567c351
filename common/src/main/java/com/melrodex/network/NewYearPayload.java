/*
 * Sends the current phase of the year to the client together with a year number and an eto value.
 * The composite codec writes the three record fields in declaration order, and TYPE is the key
 * that matches the packet to this codec.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Синхронизация фазы года на клиент. */
public record NewYearPayload(byte phase, int year, int eto) implements CustomPacketPayload {

    /**
     * Codes for the phase byte. The codec never checks the range, so any byte decodes, including
     * values other than these three.
     */
    public static final byte EVE = 0;
    public static final byte DAWN = 1;
    public static final byte KOSHOGATSU = 2;

    public static final Type<NewYearPayload> TYPE = new Type<>(MelroDex.id("new_year"));

    /**
     * Field order here is the wire order: one raw byte, then two VarInts. A year such as 2025 is
     * below 16384, so it takes two bytes.
     */
    public static final StreamCodec<ByteBuf, NewYearPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, NewYearPayload::phase,
            ByteBufCodecs.VAR_INT, NewYearPayload::year,
            ByteBufCodecs.VAR_INT, NewYearPayload::eto,
            NewYearPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
