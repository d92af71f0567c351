/*
 * Sends one item stack, the fortune slip, to the player. The codec is the vanilla item stack codec
 * mapped onto the record, so the wire form is just that stack.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/** Показ листка гадания игроку. */
public record OmikujiPayload(ItemStack slip) implements CustomPacketPayload {

    public static final Type<OmikujiPayload> TYPE = new Type<>(MelroDex.id("omikuji"));

    /**
     * Uses the non-optional stack codec, unlike the optional one for icons in WishListPayload, so
     * slip must not be an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OmikujiPayload> STREAM_CODEC = ItemStack.STREAM_CODEC
            .map(OmikujiPayload::new, OmikujiPayload::slip);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
