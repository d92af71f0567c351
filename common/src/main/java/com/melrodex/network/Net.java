package com.melrodex.network;

import com.melrodex.platform.Platform;
import com.melrodex.platform.network.PacketDistributor;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/// Audience-scoped packet sending; every send goes through the channel check in toPlayer.
public final class Net {
  private Net() {
  }

  /// Players near the entity, plus the entity itself.
  public static void trackingAndSelf(Entity entity, CustomPacketPayload payload) {
    send(entity, payload, true);
  }

  /// Players near the entity, excluding the entity itself.
  public static void tracking(Entity entity, CustomPacketPayload payload) {
    send(entity, payload, false);
  }

  /**
   * Example: a tracking range of 10 chunks with a view distance of 8 gives 8 chunks, a range of
   * 128 blocks.
   */
  private static void send(Entity entity, CustomPacketPayload payload, boolean self) {
    if (!(entity.level() instanceof ServerLevel level)) return;
    // Entity tracking range in chunks, capped by the server's view distance.
    int chunks = Math.min(entity.getType().clientTrackingRange(),
        level.getServer().getPlayerList().getViewDistance());
    double range = chunks * 16.0;
    for (ServerPlayer player : level.players()) {
      // For the entity itself only the self flag decides. Other players are compared by squared
      // distance, so the range is squared too.
      if (player == entity ? self : player.distanceToSqr(entity) < range * range) {
        toPlayer(player, payload);
      }
    }
  }

  /// Every player watching the chunk.
  public static void trackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
    // false takes every player watching the chunk, not only those at its edge.
    for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(chunk, false)) {
      toPlayer(player, payload);
    }
  }

  /// Every player within the radius of the point.
  public static void near(ServerLevel level, Vec3 at, double radius, CustomPacketPayload payload) {
    for (ServerPlayer player : level.players()) {
      // Strictly less than, so a player exactly at the radius is left out.
      if (player.distanceToSqr(at) < radius * radius) toPlayer(player, payload);
    }
  }

  public static void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
    // A player without a connection, or whose client lacks the channel, is skipped silently rather
    // than sent an unknown payload.
    if (player.connection != null && Platform.get().hasChannel(player, payload)) {
      PacketDistributor.sendToPlayer(player, payload);
    }
  }
}
