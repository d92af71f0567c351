/*
 * Picks and describes the first dream of the year. roll() draws one weighted outcome out of 100
 * from one of two weight columns, chosen by whether a takarabune is present. The fuji(), taka()
 * and nasu() checks let TRIPLE count as each of them.
 */
package com.melrodex.dream;

import java.util.Locale;

import net.minecraft.util.RandomSource;

/**
 * 初夢: the first dream of the year. 一富士二鷹三茄子 are lucky; the triple is all three at once.
 * The ordinal is saved and sent, so the order is fixed.
 */
public enum Dream {
    TRIPLE(true, 3, 9),
    FUJI(true, 12, 24),
    TAKA(true, 12, 24),
    NASU(true, 12, 24),
    MOCHI(false, 22, 10),
    NEKO(false, 22, 9),
    /** The falling dream. A takarabune under the pillow lets the baku eat it. */
    FALL(false, 17, 0);

    public final boolean lucky;
    /** Chances out of 100, without and with a takarabune. */
    private final int plain;
    private final int ship;

    Dream(boolean lucky, int plain, int ship) {
        this.lucky = lucky;
        this.plain = plain;
        this.ship = ship;
    }

    public boolean fuji() {
        return this == TRIPLE || this == FUJI;
    }

    public boolean taka() {
        return this == TRIPLE || this == TAKA;
    }

    public boolean nasu() {
        return this == TRIPLE || this == NASU;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** From a saved or sent ordinal; out of range falls back to the plain mochi dream. */
    public static Dream byId(int id) {
        Dream[] all = values();
        return id >= 0 && id < all.length ? all[id] : MOCHI;
    }

    /** One draw of 100. */
    public static Dream roll(RandomSource random, boolean takarabune) {
        // Both weight columns sum to 100, so the walk always returns inside the loop, and with a
        // takarabune FALL weighs 0 and never comes up. Example: r = 20 without one skips TRIPLE
        // (3) and FUJI (12), leaving 5 < 12, so TAKA.
        int r = random.nextInt(100);
        for (Dream d : values()) {
            int w = takarabune ? d.ship : d.plain;
            if (r < w) return d;
            r -= w;
        }
        return MOCHI;
    }
}
