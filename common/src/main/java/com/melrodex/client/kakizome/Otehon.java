/*
 * Supplies the guide characters for the calligraphy sheet. Fixed stroke data drawn in a 100-unit
 * box is scaled and moved onto sheet coordinates by place, and the two-character model is stacked
 * with join. strokes maps an index through IDS to its placed strokes, building fresh arrays on
 * every call, and render feeds them one path at a time, in writing order, into a new BrushEngine.
 * Index 0 and any index outside IDS yield no strokes, so render then returns an engine with
 * nothing written.
 */
package com.melrodex.client.kakizome;

import com.melrodex.kakizome.Calligraphy;

/**
 * The model texts (otehon) shown faintly under the sheet as a guide. Each is a list of strokes in
 * writing order, every stroke a pen path of {x, y, pressure} points on the sheet grid. Index 0 is
 * freehand, with no model.
 */
public final class Otehon {
    /** Model ids in cycling order; the language key is {@code kakizome.melrodex.model.<id>}. */
    public static final String[] IDS = {"freehand", "ichi", "dai", "yama", "kawa", "hi", "daikichi"};

    // Characters in a 100 by 100 box, y down.

    /** 一 */
    private static final float[][][] ICHI = {
            {{2, 50, .5f}, {12, 47, .9f}, {50, 48, .75f}, {88, 46, .8f}, {98, 50, 1f}},
    };
    /** 大 */
    private static final float[][][] DAI = {
            {{8, 36, .5f}, {25, 34, .85f}, {75, 31, .75f}, {92, 35, .95f}},
            {{50, 2, .5f}, {50, 18, .9f}, {49, 38, .85f}, {44, 62, .7f}, {32, 82, .5f}, {16, 96, .3f}, {6, 100, .12f}},
            {{52, 44, .4f}, {62, 62, .6f}, {75, 78, .8f}, {88, 91, .95f}, {96, 97, .6f}, {100, 99, .15f}},
    };
    /** 山 */
    private static final float[][][] YAMA = {
            {{50, 6, .55f}, {50, 20, .85f}, {50, 82, .85f}, {50, 92, .9f}},
            {{12, 36, .55f}, {13, 52, .85f}, {14, 92, .9f}, {16, 95, .8f}, {50, 94, .75f}, {86, 93, .85f}},
            {{86, 32, .55f}, {86, 52, .85f}, {86, 98, .95f}},
    };
    /** 川 */
    private static final float[][][] KAWA = {
            {{18, 4, .5f}, {18, 22, .85f}, {16, 58, .75f}, {10, 84, .45f}, {2, 100, .15f}},
            {{50, 12, .55f}, {50, 30, .8f}, {50, 80, .85f}},
            {{84, 2, .55f}, {84, 24, .9f}, {84, 100, .95f}},
    };
    /** 日 */
    private static final float[][][] HI = {
            {{22, 4, .55f}, {22, 18, .85f}, {22, 98, .85f}},
            {{22, 5, .5f}, {50, 4, .75f}, {76, 3, .8f}, {79, 7, 1f}, {78, 26, .85f}, {77, 99, .9f}},
            {{24, 50, .45f}, {50, 49, .7f}, {75, 48, .75f}},
            {{24, 95, .45f}, {50, 94, .7f}, {76, 93, .8f}},
    };
    /** 吉 */
    private static final float[][][] KICHI = {
            {{10, 14, .5f}, {30, 12, .8f}, {70, 10, .75f}, {90, 13, .95f}},
            {{50, 0, .55f}, {50, 12, .85f}, {50, 40, .85f}},
            {{28, 40, .45f}, {50, 39, .7f}, {72, 38, .8f}},
            {{24, 54, .55f}, {25, 70, .85f}, {26, 100, .8f}},
            {{24, 55, .5f}, {50, 54, .75f}, {74, 53, .8f}, {77, 57, 1f}, {76, 75, .85f}, {75, 99, .9f}},
            {{26, 96, .45f}, {50, 95, .7f}, {74, 94, .8f}},
    };

    private Otehon() {
    }

    /** The strokes of model {@code index} on the sheet, or null for freehand or an unknown index. */
    public static float[][][] strokes(int index) {
        // This check runs before IDS is read, so an out-of-range index returns null instead of
        // throwing.
        if (index <= 0 || index >= IDS.length) {
            return null;
        }
        // One character fills the middle of the sheet; two stand one above the other.
        return switch (IDS[index]) {
            // Scale 1.2 turns the 100-unit box into 120 sheet units: a single character spans 20
            // to 140 across and 60 to 180 down.
            case "ichi" -> place(ICHI, 1.2f, 20, 60);
            case "dai" -> place(DAI, 1.2f, 20, 60);
            case "yama" -> place(YAMA, 1.2f, 20, 60);
            case "kawa" -> place(KAWA, 1.2f, 20, 60);
            case "hi" -> place(HI, 1.2f, 20, 60);
            // At scale 0.9 each character spans 90 units, both 35 to 125 across; DAI covers 18 to
            // 108 down and KICHI 128 to 218, with a 20-unit gap.
            case "daikichi" -> join(place(DAI, 0.9f, 35, 18), place(KICHI, 0.9f, 35, 128));
            // An id added to IDS without a case here gets no strokes, just like freehand.
            default -> null;
        };
    }

    /** Model {@code index} written out with the brush, as the guide under the sheet. */
    public static BrushEngine render(int index) {
        // The argument depends only on the index, so each model, freehand included with 1, gets
        // its own fixed value.
        BrushEngine engine = new BrushEngine(7919L * index + 1L);
        float[][][] strokes = strokes(index);
        if (strokes != null) {
            for (float[][] stroke : strokes) {
                engine.writePath(stroke);
            }
        }
        return engine;
    }

    /** A character scaled from its box and moved to (x, y) on the sheet, kept inside it. */
    private static float[][][] place(float[][][] character, float scale, float x, float y) {
        // Every call builds new arrays, so callers may change the result without touching the
        // character tables.
        float[][][] out = new float[character.length][][];
        for (int s = 0; s < character.length; s++) {
            out[s] = new float[character[s].length][];
            for (int p = 0; p < character[s].length; p++) {
                float[] point = character[s][p];
                // Only the far edges are clamped, to WIDTH - 1 and HEIGHT - 1; the pressure value
                // is copied unchanged.
                out[s][p] = new float[] {
                        Math.min(Calligraphy.WIDTH - 1, x + point[0] * scale),
                        Math.min(Calligraphy.HEIGHT - 1, y + point[1] * scale),
                        point[2]};
            }
        }
        return out;
    }

    private static float[][][] join(float[][][] first, float[][][] second) {
        float[][][] out = new float[first.length + second.length][][];
        // Only the outer array is new; the stroke arrays are shared with the inputs, and first's
        // strokes come before second's, so writing runs top character then bottom.
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
