/*
 * Tells clients about an event at a jubako block: placing, eating or offering an item in a slot,
 * done by the entity with the given id. ModNetwork routes it to
 * ClientPayloadHandler.onJubakoEvent.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

public record JubakoEventPayload(BlockPos pos, byte kind, byte slot, ItemStack stack, int playerId) implements CustomPacketPayload {
  /**
   * These are the values for kind; nothing here validates kind or slot.
   */
  public static final byte PLACE = 0;
  public static final byte EAT = 1;
  public static final byte OFFER = 2;
  public static final Type<JubakoEventPayload> TYPE = new Type<>(MelroDex.id("jubako_event"));

  /**
   * A registry-aware buffer is needed because the item stack codec encodes registry entries, and
   * the optional form lets an empty stack be sent.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, JubakoEventPayload> STREAM_CODEC = StreamCodec.composite(
    BlockPos.STREAM_CODEC,
    JubakoEventPayload::pos,
    ByteBufCodecs.BYTE,
    JubakoEventPayload::kind,
    ByteBufCodecs.BYTE,
    JubakoEventPayload::slot,
    ItemStack.OPTIONAL_STREAM_CODEC,
    JubakoEventPayload::stack,
    ByteBufCodecs.VAR_INT,
    JubakoEventPayload::playerId,
    JubakoEventPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
