/*
 * Lists each hit grade with its score, progress gain and colour. Network code encodes it by
 * ordinal, and byId turns a bad number into BAD.
 */
package com.melrodex.mochitsuki;

/**
 * How well a pound or a turn landed on its beat. The ordinal travels as a byte in both directions,
 * so the order is part of the protocol.
 */
public enum Judgment {
    PERFECT(3, 5.0f, 0xFFD54A),
    GOOD(2, 4.0f, 0x9BE37A),
    BAD(0, 1.0f, 0x9A8F86),
    /**
     * BAD and BONK both score nothing; only BONK adds no progress at all.
     */
    BONK(0, 0.0f, 0xE8404A),
    /** The pound that opens a session; its timing is taken as read. */
    START(2, 4.0f, 0xFFFDF4);

    /** Points toward accuracy; three per pound is perfect. */
    public final int score;
    /** Progress (of 100) an on-time pound adds. */
    public final float progress;
    /** RGB of the glow and the label. */
    public final int color;

    Judgment(int score, float progress, int color) {
        this.score = score;
        this.progress = progress;
        this.color = color;
    }

    /**
     * BAD and BONK break the combo; START keeps it, like GOOD.
     */
    public boolean keepsCombo() {
        return this == PERFECT || this == GOOD || this == START;
    }

    public String translationKey() {
        return "mochitsuki.melrodex.judgment." + name().toLowerCase(java.util.Locale.ROOT);
    }

    /** From a network byte: anything out of range reads as BAD. */
    public static Judgment byId(int id) {
        Judgment[] all = values();
        // A negative or too-large id gives BAD, never an exception.
        return id >= 0 && id < all.length ? all[id] : BAD;
    }
}
