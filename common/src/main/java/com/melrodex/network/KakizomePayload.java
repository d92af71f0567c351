/*
 * Uploads a player's calligraphy as raw bytes from client to server. The codec limits the array
 * length to Calligraphy.MAX_DATA and fails to decode anything longer. On the game thread, handle
 * passes the bytes and the sending ServerPlayer to Kakizome.receive.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.kakizome.Kakizome;
import com.melrodex.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record KakizomePayload(byte[] data) implements CustomPacketPayload {
  public static final Type<KakizomePayload> TYPE = new Type<>(MelroDex.id("kakizome"));

  /// Payload size is capped at 30000 bytes.
  public static final StreamCodec<ByteBuf, KakizomePayload> STREAM_CODEC = ByteBufCodecs
      .byteArray(Calligraphy.MAX_DATA)
      .map(KakizomePayload::new, KakizomePayload::data);

  /**
   * The bytes go on without parsing; any check of their content happens in Kakizome.receive.
   */
  public static void handle(KakizomePayload payload, IPayloadContext context) {
    context.enqueueWork(() -> {
      if (context.player() instanceof ServerPlayer player) Kakizome.receive(player, payload.data);
    });
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
