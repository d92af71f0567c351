/*
 * Holds the hunger values and eating behaviour of the mod's foods as Food records, each pairing
 * FoodProperties with a Consumable. Most come from the two-argument helper, which uses the default
 * eating Consumable with no effects. The soups and soba use the four-argument helper, which adds a
 * Farmer's Delight effect only when Platform reports that mod as loaded. Since every field is
 * final, that choice is fixed once, when ModFoods first loads. MOCHI_POLE is an array chosen by
 * toast stage instead of a single value.
 */
package com.melrodex.registry;

import com.melrodex.compat.fd.FarmersDelight;
import com.melrodex.platform.Platform;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;

/**
 * 食べ物の値。Plain constants, not registered: ModItems reads them inside its item suppliers, so
 * this class first loads during item registration.
 */
public final class ModFoods {

    /** The FOOD and CONSUMABLE components of one food item. */
    public record Food(FoodProperties properties, Consumable consumable) {
    }

    // ===== 食材 =====
    public static final Food AZUKI = food(1, 0.2F);
    /**
     * Nutrition is in hunger points, and vanilla computes saturation as nutrition × modifier × 2.
     * For example, HANGOROSHI gives 5 × 0.6 × 2 = 6 saturation and ANKO gives 3 × 0.4 × 2 = 2.4.
     */
    public static final Food HANGOROSHI = food(5, 0.6F);
    public static final Food ANKO = food(3, 0.4F);
    public static final Food IRIMAME = food(2, 0.3F);

    // ===== 餅 =====
    public static final Food TSUKITATE_MOCHI = food(4, 0.6F);
    public static final Food KIRI_MOCHI = food(3, 0.5F);
    /**
     * Toasting lifts KIRI_MOCHI's 3 × 0.5 × 2 = 3 saturation to YAKI_MOCHI's 6 × 0.7 × 2 = 8.4.
     * The burnt KOGE_MOCHI below falls to 3 × 0.2 × 2 = 1.2.
     */
    public static final Food YAKI_MOCHI = food(6, 0.7F);
    /** Burnt on the shichirin: still edible, but worth little. */
    public static final Food KOGE_MOCHI = food(3, 0.2F);
    public static final Food ISOBEYAKI = food(7, 0.8F);
    public static final Food KINAKO_MOCHI = food(7, 0.8F);
    public static final Food DAIFUKU = food(7, 0.8F);
    /**
     * One more nutrition point than DAIFUKU with the same modifier, so 12.8 saturation against
     * 11.2.
     */
    public static final Food BERRY_DAIFUKU = food(8, 0.8F);
    public static final Food OHAGI = food(7, 0.7F);
    public static final Food KINAKO_OHAGI = food(7, 0.7F);

    // ===== 汁物・そば =====
    // The Farmer's Delight effects are added only when that mod is present: its soups give
    // comfort and its noodle dishes nourishment.
    public static final Food OSHIRUKO = food(8, 0.8F, FarmersDelight.COMFORT, 2400);
    /**
     * Durations are in ticks at 20 per second. OSHIRUKO's 2400 is two minutes, these 3600s are
     * three minutes, and TOSHIKOSHI_SOBA's 6000 is five minutes.
     */
    public static final Food OZONI = food(10, 0.9F, FarmersDelight.COMFORT, 3600);
    public static final Food KAKE_SOBA = food(8, 0.7F, FarmersDelight.NOURISHMENT, 3600);
    public static final Food TOSHIKOSHI_SOBA = food(10, 0.8F, FarmersDelight.NOURISHMENT, 6000);

    // ===== おせち（縁起の効果は OsechiDishItem が与える） =====
    public static final Food KUROMAME_NI = food(4, 0.6F);
    /**
     * These go through the two-argument helper, so their Consumable carries no effect of its own.
     */
    public static final Food KAZUNOKO = food(3, 0.5F);
    public static final Food TAZUKURI = food(3, 0.5F);
    public static final Food DATEMAKI = food(5, 0.7F);
    public static final Food KURIKINTON = food(5, 0.7F);
    public static final Food KOHAKU_KAMABOKO = food(4, 0.6F);
    public static final Food KOBUMAKI = food(4, 0.6F);
    public static final Food EBI_UMANI = food(5, 0.7F);
    public static final Food TAI_SHIOYAKI = food(8, 0.8F);
    public static final Food NISHIME = food(6, 0.7F);

    // ===== 生の魚介・果物 =====
    public static final Food FISH_ROE = food(1, 0.1F);
    /**
     * The raw foods use tiny modifiers: EBI gives 2 × 0.1 × 2 = 0.4 saturation, while MIKAN gives
     * 3 × 0.4 × 2 = 2.4.
     */
    public static final Food EBI = food(2, 0.1F);
    public static final Food MADAI = food(2, 0.1F);
    public static final Food MIKAN = food(3, 0.4F);

    /** Blessed kagami mochi: it can always be eaten, like a golden apple. */
    public static final Food YAKI_KAGAMI_MOCHI = new Food(
            new FoodProperties.Builder().nutrition(8).saturationModifier(0.9F).alwaysEdible().build(),
            Consumable.defaultFood().build());

    /**
     * The mochi on a pole by toast stage: raw, light, golden, burnt, charred. Indexed by
     * {@code Toast.stage()}, so it must keep these five entries.
     */
    public static final Food[] MOCHI_POLE = {
            food(2, 0.2F),
            food(5, 0.6F),
            food(8, 1.0F),
            food(4, 0.3F),
            food(1, 0.1F),
    };

    /**
     * Each call builds a new FoodProperties and Consumable, so no two Food records share them. The
     * MOCHI_POLE entries come from here too; for example, stage 2 (golden) gives 8 × 1.0 × 2 = 16
     * saturation, and the charred stage gives 1 × 0.1 × 2 = 0.2.
     */
    private static Food food(int nutrition, float saturationModifier) {
        return new Food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build(),
                Consumable.defaultFood().build());
    }

    private static Food food(int nutrition, float saturationModifier, Holder<MobEffect> fdEffect, int duration) {
        // defaultFood() returns a builder already set up for eating, so any effect is added onto
        // it before build().
        Consumable.Builder consumable = Consumable.defaultFood();
        // An absent mod's holder is unbound; an effect made from it must never be applied.
        if (Platform.get().isModLoaded(FarmersDelight.MODID)) {
            // The effect uses amplifier 0, which is level I, and lasts the given number of ticks.
            // Each dish gets one ApplyStatusEffectsConsumeEffect, applied when it is eaten.
            consumable.onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(fdEffect, duration, 0)));
        }
        // When Farmer's Delight is absent, this Food matches one from the two-argument helper,
        // because the unchanged builder still holds only the eating defaults.
        return new Food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build(),
                consumable.build());
    }

    /**
     * Private and empty: the class only holds static fields.
     */
    private ModFoods() {
    }
}
