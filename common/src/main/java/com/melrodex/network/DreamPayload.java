/*
 * Carries dream state from server to client, where ModNetwork passes it to DreamOverlay.onPayload.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DreamPayload(byte dream, boolean takarabune, boolean abort) implements CustomPacketPayload {
  public static final Type<DreamPayload> TYPE = new Type<>(
    MelroDex.id("dream"));

  /**
   * The wire order is one byte, then the takarabune flag, then the abort flag, and it must match
   * the constructor's argument order.
   */
  public static final StreamCodec<ByteBuf, DreamPayload> STREAM_CODEC = StreamCodec.composite(
    ByteBufCodecs.BYTE, DreamPayload::dream,
    ByteBufCodecs.BOOL, DreamPayload::takarabune,
    ByteBufCodecs.BOOL, DreamPayload::abort,
    DreamPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
