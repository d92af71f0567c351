/*
 * Sends the client the wish options for the daruma at pos. Each Wishes.Choice is written as an id,
 * an icon stack, and a title and a description as chat components. The whole list is capped at 32
 * entries.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.daruma.Wishes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Список вариантов желания для дарумы в позиции {@code pos}. */
public record WishListPayload(BlockPos pos, List<Wishes.Choice> choices) implements CustomPacketPayload {

    public static final Type<WishListPayload> TYPE = new Type<>(MelroDex.id("wish_list"));

    /**
     * The icon uses the optional stack codec, so a choice with no icon, that is an empty stack,
     * still encodes. Component serialisation needs the registry-aware buffer, which is why this
     * codec and the payload codec use RegistryFriendlyByteBuf.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Wishes.Choice> CHOICE = StreamCodec.composite(
            Identifier.STREAM_CODEC, Wishes.Choice::id,
            ItemStack.OPTIONAL_STREAM_CODEC, Wishes.Choice::icon,
            ComponentSerialization.STREAM_CODEC, Wishes.Choice::title,
            ComponentSerialization.STREAM_CODEC, Wishes.Choice::description,
            Wishes.Choice::new);

    /**
     * ByteBufCodecs.list(32) writes the count and then each choice, and rejects a list of more
     * than 32. With 33 choices, encoding fails rather than cutting the list short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WishListPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, WishListPayload::pos,
            CHOICE.apply(ByteBufCodecs.list(32)), WishListPayload::choices,
            WishListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
