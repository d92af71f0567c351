/*
 * Reports from client to server that a player snapped a koma top, with a timing offset in
 * milliseconds. The handler looks up the entity by id in the player's own level and acts only on a
 * nearby KomaEntity.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.koma.KomaEntity;
import com.melrodex.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public record KomaSnapPayload(int entity, int offsetMs) implements CustomPacketPayload {
  public static final Type<KomaSnapPayload> TYPE = new Type<>(MelroDex.id("koma_snap"));

  /**
   * Both ints are variable-length, and a negative offset takes the full five bytes.
   */
  public static final StreamCodec<ByteBuf, KomaSnapPayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.VAR_INT, KomaSnapPayload::entity,
      ByteBufCodecs.VAR_INT, KomaSnapPayload::offsetMs,
      KomaSnapPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public static void handle(KomaSnapPayload payload, IPayloadContext context) {
    context.enqueueWork(() -> {
      if (!(context.player() instanceof ServerPlayer player)) return;
      Entity found = player.level().getEntity(payload.entity);
      // The bound is on squared distance, so the top must be less than 16 blocks from the player.
      if (found instanceof KomaEntity top && top.distanceToSqr(player) < 256.0) {
        // The offset is clamped to two seconds either way, so 5000 becomes 2000 and -3000 becomes
        // -2000.
        top.snap(player, Mth.clamp(payload.offsetMs, -2000, 2000));
      }
    });
  }
}
