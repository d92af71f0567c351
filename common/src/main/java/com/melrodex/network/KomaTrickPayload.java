/*
 * Decodes a client trick report of one byte and one float, then queues work that hands both to
 * BladeWalk.onTrick with the sending player.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.koma.BladeWalk;
import com.melrodex.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client trick report. kind and along reach BladeWalk.onTrick unchanged, so along may be NaN or
 * infinite as decoded.
 */
public record KomaTrickPayload(byte kind, float along) implements CustomPacketPayload {
  public static final Type<KomaTrickPayload> TYPE = new Type<>(MelroDex.id("koma_trick"));

  /**
   * The wire format is one signed byte for kind followed by a four-byte float for along, read in
   * that order.
   */
  public static final StreamCodec<ByteBuf, KomaTrickPayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.BYTE, KomaTrickPayload::kind,
      ByteBufCodecs.FLOAT, KomaTrickPayload::along,
      KomaTrickPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public static void handle(KomaTrickPayload payload, IPayloadContext context) {
    context.enqueueWork(() -> {
      // A context player that is not a ServerPlayer is ignored, so onTrick is never called for it.
      if (context.player() instanceof ServerPlayer player) BladeWalk.onTrick(player, payload.kind, payload.along);
    });
  }
}
