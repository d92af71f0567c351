/*
 * Registers the mod's status effects as holders in EFFECTS, each one built from a supplier passed
 * through the private register helper. No effect here overrides any behaviour, so each is only a
 * category and a colour until other code tests for it. The plain effects are anonymous MobEffect
 * subclasses, while most of the New Year blessings are MilkProof instances. That gives them a type
 * of their own that other code can check.
 */
package com.melrodex.registry;

import com.melrodex.MelroDex;
import com.melrodex.platform.registry.DeferredHolder;
import com.melrodex.platform.registry.DeferredRegister;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * ステータス効果の登録。The effects carry no behaviour of their own: what each one does is
 * written where it is read (CommonEvents, EngiEvents, Kotatsu, Hatsuyume...).
 */
public final class ModEffects {

    /**
     * Every holder below calls register during static initialisation, and static fields initialise
     * in text order. This field must stay first, or the first register call would find it null.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, MelroDex.MODID);

    /** 風邪: a cold caught dozing at the kotatsu; cured by warm food or the dondo fire. */
    public static final DeferredHolder<MobEffect, MobEffect> KAZE =
            register("kaze", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x9FB8C8) {});
    /** 無病息災: a year of good health from a sacred toast; keeps colds, hunger and poison away. */
    public static final DeferredHolder<MobEffect, MobEffect> MUBYO =
            register("mubyo", () -> new MilkProof(MobEffectCategory.BENEFICIAL, 0xE8C15A));

    // ===== 初夢（一富士二鷹三茄子） =====
    /** Saves the dreamer once from death. */
    public static final DeferredHolder<MobEffect, MobEffect> FUJI =
            register("fuji", () -> new MilkProof(MobEffectCategory.BENEFICIAL, 0x6A8FD8));
    /** Halves fall damage. */
    public static final DeferredHolder<MobEffect, MobEffect> TAKA =
            register("taka", () -> new MilkProof(MobEffectCategory.BENEFICIAL, 0x8B5A2B));
    /** Breaks blocks a quarter faster. */
    public static final DeferredHolder<MobEffect, MobEffect> NASU =
            register("nasu", () -> new MilkProof(MobEffectCategory.BENEFICIAL, 0x5B2A86));

    /** 年越し: soba eaten on the eve; blesses its holder at dawn. */
    public static final DeferredHolder<MobEffect, MobEffect> TOSHIKOSHI =
            register("toshikoshi", () -> new MilkProof(MobEffectCategory.BENEFICIAL, 0xC9A46A));
    /** 年神様のご加護: the grace of blessed kagami mochi; wards off the kotatsu cold. */
    public static final DeferredHolder<MobEffect, MobEffect> TOSHIGAMI =
            register("toshigami", () -> new MilkProof(MobEffectCategory.BENEFICIAL, 0xF4E3A1));
    /** 柑皮症: orange hands from one mikan too many. */
    public static final DeferredHolder<MobEffect, MobEffect> KANPI =
            register("kanpi", () -> new MobEffect(MobEffectCategory.NEUTRAL, 0xF39A1E) {});

    // ===== 縁起（おせち） =====
    /** 子孫繁栄: more twins when breeding. */
    public static final DeferredHolder<MobEffect, MobEffect> PROSPERITY =
            register("prosperity", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xF2D04B) {});
    /** 五穀豊穣: extra crop drops. */
    public static final DeferredHolder<MobEffect, MobEffect> HARVEST =
            register("harvest", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x9C7A3C) {});
    /** 学問: more experience. */
    public static final DeferredHolder<MobEffect, MobEffect> WISDOM =
            register("wisdom", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x4FA3D9) {});
    /** 魔除け: less damage from hostile mobs. */
    public static final DeferredHolder<MobEffect, MobEffect> WARDING =
            register("warding", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE4485A) {});

    /**
     * An effect that drinking milk leaves in place: the New Year blessings, which the mod itself
     * grants, renews and takes away.
     */
    public static class MilkProof extends MobEffect {
        /**
         * This public constructor lets the suppliers write `new MilkProof(...)` directly. The
         * plain effects instead need the `{}` anonymous subclass, because MobEffect's own
         * constructor is protected. The class adds no logic, so keeping milk from removing these
         * effects rests wholly on code that checks for this type.
         */
        public MilkProof(MobEffectCategory category, int color) {
            // Category and colour go to MobEffect unchanged. The category decides whether an
            // effect counts as harmful, beneficial or neutral, as KAZE (HARMFUL) and KANPI
            // (NEUTRAL) show.
            super(category, color);
        }
    }

    /**
     * The Supplier is handed on unchanged, so each MobEffect is built by EFFECTS.register rather
     * than when ModEffects loads. The name becomes the entry's name in a register created with
     * MelroDex.MODID.
     */
    private static DeferredHolder<MobEffect, MobEffect> register(String name, Supplier<MobEffect> effect) {
        return EFFECTS.register(name, effect);
    }

    /**
     * Private and empty: the class only holds static fields.
     */
    private ModEffects() {
    }
}
