/*
 * Judges which combos a jubako's cell list earns. evaluate makes one pass over at most 27 cells,
 * gathering the Engi and colours of dishes, which boxes hold anything, and whether every dish sits
 * in its Engi's tier, then tests each combo against those.
 */
package com.melrodex.osechi;

import com.melrodex.item.OsechiDishItem;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.ItemStack;

/**
 * Crowning combinations of a packed jubako. Judged over its 27 cells, 9 per box: cell i sits in
 * box i / 9. Saved by name in home blessings.
 */
public enum Combo {
    /** 祝い肴三種: kuromame, kazunoko and tazukuri together. Doubles the Engi duration. */
    IWAI_ZAKANA,
    /** 五色: dishes of five colours. Engi at level II. */
    GOSHIKI,
    /** 寿: the red-and-white feast of tai, ebi and kamaboko. A little regeneration. */
    KOTOHOGI,
    /** 三段: every box filled, and every dish in its own box. Restores saturation. */
    SANDAN;

    private static final int CELLS = 9;
    private static final int TIERS = 3;

    /**
     * Built from the lowercase constant name, so renaming a constant changes its key.
     */
    public String key() {
        return "combo.melrodex." + name().toLowerCase(Locale.ROOT);
    }

    public static Set<Combo> evaluate(List<ItemStack> cells) {
        Set<Combo> out = EnumSet.noneOf(Combo.class);
        Set<Engi> engi = EnumSet.noneOf(Engi.class);
        Set<ChatFormatting> colors = new HashSet<>();
        boolean[] filled = new boolean[TIERS];
        boolean inPlace = true;
        // Cells past 27 are ignored, and a shorter list leaves later boxes unfilled, so SANDAN
        // fails. Cell 13 lies in box 13 / 9 = 1.
        for (int i = 0; i < cells.size() && i < CELLS * TIERS; i++) {
            ItemStack stack = cells.get(i);
            if (stack.isEmpty()) continue;
            int box = i / CELLS;
            // Any non-empty stack fills its box, but only dishes can break inPlace.
            filled[box] = true;
            if (stack.getItem() instanceof OsechiDishItem dish) {
                Engi e = dish.engi();
                engi.add(e);
                colors.add(e.color);
                if (e.tier != box) inPlace = false;
            }
        }
        if (engi.contains(Engi.HEALTH) && engi.contains(Engi.PROSPERITY) && engi.contains(Engi.HARVEST)) {
            out.add(IWAI_ZAKANA);
        }
        // Colours are counted, not Engi: PROSPERITY and WISDOM share yellow, LONGEVITY and MEDETAI
        // share red.
        if (colors.size() >= 5) {
            out.add(GOSHIKI);
        }
        if (engi.contains(Engi.MEDETAI) && engi.contains(Engi.LONGEVITY) && engi.contains(Engi.WARDING)) {
            out.add(KOTOHOGI);
        }
        if (filled[0] && filled[1] && filled[2] && inPlace) {
            out.add(SANDAN);
        }
        return out;
    }
}
