/*
 * Carries one player action on a chabudai table from client to server. The action code picks among
 * place, turn and peek, and the other fields are read only by the action that needs them. The
 * handler checks the player and reach on the game thread, then finds the table at the position and
 * passes the fields to it.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;
import com.melrodex.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public record FukuwaraiPayload(BlockPos pos, int action, int index, float u, float v, int turns) implements CustomPacketPayload {
  /**
   * These are the wire values for the action field; the handler's switch matches on them.
   */
  public static final int PLACE = 0;
  public static final int TURN = 1;
  public static final int PEEK = 2;

  public static final Type<FukuwaraiPayload> TYPE = new Type<>(
      MelroDex.id("fukuwarai"));

  public static final StreamCodec<ByteBuf, FukuwaraiPayload> STREAM_CODEC = StreamCodec.composite(
      BlockPos.STREAM_CODEC, FukuwaraiPayload::pos,
      ByteBufCodecs.VAR_INT, FukuwaraiPayload::action,
      ByteBufCodecs.VAR_INT, FukuwaraiPayload::index,
      ByteBufCodecs.FLOAT, FukuwaraiPayload::u,
      ByteBufCodecs.FLOAT, FukuwaraiPayload::v,
      ByteBufCodecs.VAR_INT, FukuwaraiPayload::turns,
      FukuwaraiPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  /**
   * Each check returns early, so nothing reaches the table unless all of them pass.
   */
  public static void handle(FukuwaraiPayload payload, IPayloadContext context) {
    context.enqueueWork(() -> {
      if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()) return;
      // The reach test allows 1.5 blocks beyond the normal interaction range.
      if (!player.isWithinBlockInteractionRange(payload.pos, 1.5)) return;
      BlockEntity found = player.level().getBlockEntity(payload.pos);
      if (!(found instanceof ChabudaiBlockEntity table)) return;
      // An action outside 0 to 2 matches no case and is silently ignored; index, u, v and turns
      // are passed on without any range check here.
      switch (payload.action) {
        case PLACE -> table.place(player, payload.index, payload.u, payload.v, payload.turns);
        case TURN -> table.turn(player, payload.index, payload.turns);
        // Peek reads only the player; the other fields are ignored.
        case PEEK -> table.peek(player);
      }
    });
  }
}
