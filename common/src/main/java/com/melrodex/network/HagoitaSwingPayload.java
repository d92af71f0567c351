/*
 * Signals from client to server that the player swung a hagoita, and carries no data. On the game
 * thread, handle passes the sending ServerPlayer to HagoitaItem.swing.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.item.HagoitaItem;
import com.melrodex.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record HagoitaSwingPayload() implements CustomPacketPayload {
  public static final Type<HagoitaSwingPayload> TYPE = new Type<>(MelroDex.id("hagoita_swing"));

  /**
   * A unit codec writes no bytes and always decodes to this same instance.
   */
  public static final StreamCodec<ByteBuf, HagoitaSwingPayload> STREAM_CODEC = StreamCodec.unit(new HagoitaSwingPayload());

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public static void handle(HagoitaSwingPayload payload, IPayloadContext context) {
    context.enqueueWork(() -> {
      // No item, range or spectator checks happen here; any such checks belong to
      // HagoitaItem.swing.
      if (context.player() instanceof ServerPlayer player) HagoitaItem.swing(player);
    });
  }
}
