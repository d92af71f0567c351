/*
 * Bundles who made a wish and what the wish is into one immutable value. A persistent codec serves
 * saved data, and a stream codec serves network sync, so the same wish survives save and load and
 * also reaches clients.
 */
package com.melrodex.daruma;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Immutable wish record carried by the wish daruma item and block entity
 * via the {@code DARUMA_WISH} data component.
 */
public record DarumaWish(
        UUID owner,
        String ownerName,
        Identifier wish,
        Component title,
        int baseline) {

    /**
     * In the saved form, baseline is optional and reads as 0 when absent, so data written without
     * it still parses; the other four fields are required.
     */
    public static final Codec<DarumaWish> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("owner").forGetter(DarumaWish::owner),
            Codec.STRING.fieldOf("owner_name").forGetter(DarumaWish::ownerName),
            Identifier.CODEC.fieldOf("wish").forGetter(DarumaWish::wish),
            ComponentSerialization.CODEC.fieldOf("title").forGetter(DarumaWish::title),
            Codec.INT.optionalFieldOf("baseline", 0).forGetter(DarumaWish::baseline)
    ).apply(i, DarumaWish::new));

    /**
     * The network form writes the fields in declaration order, caps the owner name at 64
     * characters, and sends baseline as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DarumaWish> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, DarumaWish::owner,
            ByteBufCodecs.stringUtf8(64), DarumaWish::ownerName,
            Identifier.STREAM_CODEC, DarumaWish::wish,
            ComponentSerialization.STREAM_CODEC, DarumaWish::title,
            ByteBufCodecs.VAR_INT, DarumaWish::baseline,
            DarumaWish::new);
}
