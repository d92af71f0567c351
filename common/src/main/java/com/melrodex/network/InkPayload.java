/*
 * Sends ink marks for one entity from server to client, where ModNetwork routes them to
 * HanetsukiClient.onInk.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record InkPayload(int entityId, byte marks) implements CustomPacketPayload {
  public static final Type<InkPayload> TYPE = new Type<>(MelroDex.id("ink"));

  /**
   * The entity id is a variable-length int, and marks fits into a single raw byte.
   */
  public static final StreamCodec<ByteBuf, InkPayload> STREAM_CODEC = StreamCodec.composite(
    ByteBufCodecs.VAR_INT,
    InkPayload::entityId,
    ByteBufCodecs.BYTE,
    InkPayload::marks,
    InkPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
