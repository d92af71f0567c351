/*
 * Tells clients to play a fukuwarai effect; ModNetwork routes it to FukuMotes.onPayload. The kind
 * field picks the effect from the constants below, and from, to and count are passed along as they
 * are.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record FukuwaraiFxPayload(int kind, int from, int to, int count) implements CustomPacketPayload {
  public static final Type<FukuwaraiFxPayload> TYPE = new Type<>(
      MelroDex.id("fukuwarai_fx"));

  /**
   * All four ints use variable-length encoding, so small non-negative values take a single byte
   * each.
   */
  public static final StreamCodec<ByteBuf, FukuwaraiFxPayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.VAR_INT, FukuwaraiFxPayload::kind,
      ByteBufCodecs.VAR_INT, FukuwaraiFxPayload::from,
      ByteBufCodecs.VAR_INT, FukuwaraiFxPayload::to,
      ByteBufCodecs.VAR_INT, FukuwaraiFxPayload::count,
      FukuwaraiFxPayload::new);

  /**
   * These are the known values for kind; this record does not reject any other int.
   */
  public static final int FUKU = 0;
  public static final int LAUGH = 1;

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
