/*
 * Lists the wishes osechi dishes carry, each with a display colour and a jubako tier, and converts
 * them for saves, packets and effects. Saves go through CODEC by lowercase name, packets through
 * STREAM_CODEC by ordinal, and effect resolves the potion effect on each call.
 */
package com.melrodex.osechi;

import com.melrodex.registry.ModEffects;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

import org.jetbrains.annotations.Nullable;

/**
 * 縁起: the wish each osechi dish carries. Saved by name, so the names are a save format.
 * {@code tier} is the box of the jubako the dish traditionally sits in
 * (0 = 一の重 iwai-zakana and kuchitori, 1 = 二の重 yakimono, 2 = 三の重 nimono).
 */
public enum Engi {
    /** 黒豆: まめに働く. */
    HEALTH(ChatFormatting.DARK_GRAY, 0),
    /** 数の子: 子孫繁栄. */
    PROSPERITY(ChatFormatting.YELLOW, 0),
    /** 田作り: 五穀豊穣. */
    HARVEST(ChatFormatting.GRAY, 0),
    /** 伊達巻: 学問. */
    WISDOM(ChatFormatting.YELLOW, 0),
    /** 栗きんとん: 金運. */
    FORTUNE(ChatFormatting.GOLD, 0),
    /** 紅白かまぼこ: 魔除け. */
    WARDING(ChatFormatting.WHITE, 0),
    /** 昆布巻き: よろこぶ. */
    JOY(ChatFormatting.DARK_GREEN, 2),
    /** 海老: 長寿. */
    LONGEVITY(ChatFormatting.RED, 1),
    /** 鯛: めでたい. Has no effect of its own; it lengthens the good ones. */
    MEDETAI(ChatFormatting.RED, 1),
    /** 煮しめ: 家族円満. */
    HARMONY(ChatFormatting.GREEN, 2);

    public static final Codec<Engi> CODEC = Codec.STRING.xmap(Engi::byName, Engi::id);
    /**
     * Packet ids are ordinals, so reordering or inserting constants changes the wire ids, while
     * saved names still read back.
     */
    public static final StreamCodec<ByteBuf, Engi> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(Engi::byId, Engi::ordinal);

    public final ChatFormatting color;
    /**
     * Combo.evaluate compares tier with the box index for SANDAN; color feeds GOSHIKI and the
     * coloured Engi text.
     */
    public final int tier;

    Engi(ChatFormatting color, int tier) {
        this.color = color;
        this.tier = tier;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String key() {
        return "engi.melrodex." + id();
    }

    /** The effect eating grants, or null (MEDETAI). Resolved on call: the registry fills later. */
    @Nullable
    public Holder<MobEffect> effect() {
        // Not cached, and the MEDETAI case returns null, so callers must skip null, as
        // blessPlayers does.
        return switch (this) {
            case HEALTH -> MobEffects.HEALTH_BOOST;
            case PROSPERITY -> ModEffects.PROSPERITY;
            case HARVEST -> ModEffects.HARVEST;
            case WISDOM -> ModEffects.WISDOM;
            case FORTUNE -> MobEffects.LUCK;
            case WARDING -> ModEffects.WARDING;
            case JOY -> MobEffects.SPEED;
            case LONGEVITY -> MobEffects.ABSORPTION;
            case MEDETAI -> null;
            case HARMONY -> MobEffects.HERO_OF_THE_VILLAGE;
        };
    }

    /** Lenient lookup for saved names; an unknown name reads as HARMONY rather than failing a stack. */
    public static Engi byName(String name) {
        for (Engi e : values()) {
            // Matching ignores case: "Joy" and "JOY" both read as JOY.
            if (e.id().equalsIgnoreCase(name)) return e;
        }
        return HARMONY;
    }

    public static Engi byId(int id) {
        Engi[] all = values();
        // Out-of-range ids are clamped instead of thrown: −3 reads as HEALTH and 99 as HARMONY.
        return all[Math.max(0, Math.min(all.length - 1, id))];
    }
}
