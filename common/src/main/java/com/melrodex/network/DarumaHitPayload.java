/*
 * Carries a player's hammer strike on a daruma toy from client to server: the block position plus
 * the exact hit point. The composite codec writes the position and then three doubles in the order
 * x, y, z. On arrival, handle defers to the game thread and runs a chain of early-return checks on
 * the player, item, reach, hit point, block entity and line of sight. Only a strike that passes
 * every check reaches DarumaOtoshiBlockEntity.strike, along with the player's current attack
 * charge.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.daruma.DarumaOtoshiBlockEntity;
import com.melrodex.platform.network.IPayloadContext;
import com.melrodex.registry.ModItems;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public record DarumaHitPayload(BlockPos pos, double x, double y, double z) implements CustomPacketPayload {
  public static final Type<DarumaHitPayload> TYPE = new Type<>(MelroDex.id("daruma_hit"));

  public static final StreamCodec<ByteBuf, DarumaHitPayload> STREAM_CODEC = StreamCodec.composite(
    BlockPos.STREAM_CODEC,
    DarumaHitPayload::pos,
    ByteBufCodecs.DOUBLE,
    DarumaHitPayload::x,
    ByteBufCodecs.DOUBLE,
    DarumaHitPayload::y,
    ByteBufCodecs.DOUBLE,
    DarumaHitPayload::z,
    DarumaHitPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public static void handle(DarumaHitPayload payload, IPayloadContext context) {
    context.enqueueWork(() -> {
      // Non-server senders and spectators are dropped first, because every later check needs a
      // ServerPlayer.
      if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()) return;
      if (!player.getMainHandItem().is(ModItems.KOZUCHI.get())) return;
      // The reach test allows one block of slack beyond the normal interaction range.
      if (!player.isWithinBlockInteractionRange(payload.pos, 1.0)) return;
      if (!player.level().mayInteract(player, payload.pos)) return;

      Vec3 hit = new Vec3(payload.x, payload.y, payload.z);
      // Summing the coordinates catches a NaN or infinite value in any of them, and also finite
      // values large enough to overflow the sum.
      if (!Double.isFinite(hit.x + hit.y + hit.z)) return;
      // The bound is on squared distance, so the hit may lie up to about 1.22 blocks from the
      // centre; a block corner at squared distance 0.75 passes.
      if (hit.distanceToSqr(Vec3.atCenterOf(payload.pos)) > 1.5) return;

      BlockEntity found = player.level().getBlockEntity(payload.pos);
      if (!(found instanceof DarumaOtoshiBlockEntity toy)) return;

      // The hit point must be visible from the player's eyes, not behind another block.
      BlockHitResult sight = player.level().clip(new ClipContext(player.getEyePosition(), hit,
        ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
      // A miss (nothing in between) is accepted; a block hit is accepted only when it is the toy's
      // own block.
      if (sight.getType() == HitResult.Type.BLOCK && !sight.getBlockPos().equals(payload.pos)) return;

      // The charge runs from 0 to 1 and is read before any reset.
      float charge = player.getAttackStrengthScale(0.5F);
      // The cooldown restarts only when strike reports that the hit took effect.
      if (toy.strike(player, charge, hit)) player.resetAttackStrengthTicker();
    });
  }
}
