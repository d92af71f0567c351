/*
 * Grades a finished batch and derives its yield and translation key from that grade.
 */
package com.melrodex.mochitsuki;

import java.util.Locale;

/** The grade of a finished batch of mochi, from plain to the very best. */
public enum MochiGrade {
    NAMI,
    JO,
    TOKUJO,
    GOKUJO;

    /** Clamped, so a stored or sent ordinal never throws. */
    public static MochiGrade byId(int id) {
        MochiGrade[] all = values();
        // Out-of-range ids are clamped to the nearest grade: -1 gives NAMI, 9 gives GOKUJO.
        return all[Math.max(0, Math.min(all.length - 1, id))];
    }

    /** Average pound score 0..1 to a grade. */
    public static MochiGrade fromAccuracy(float accuracy) {
        // Highest threshold first, so 0.80 gives TOKUJO and 0.55 exactly gives JO.
        if (accuracy >= 0.92f) return GOKUJO;
        if (accuracy >= 0.78f) return TOKUJO;
        if (accuracy >= 0.55f) return JO;
        return NAMI;
    }

    /** Pieces of tsukitate mochi for the rice pounded: two per rice, one more per grade step. */
    public int yield(int rice) {
        // Three rice at JO gives 3 × 2 + 1 = 7; zero or negative rice still gives at least 1.
        return Math.max(1, rice * 2 + ordinal());
    }

    public String translationKey() {
        return "mochitsuki.melrodex.grade." + name().toLowerCase(Locale.ROOT);
    }
}
