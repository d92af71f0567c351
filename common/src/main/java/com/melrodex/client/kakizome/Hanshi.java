/*
 * Works out the colour of each sheet cell and stamps the writer's seal pixel by pixel. color lays
 * paper tone, fibre streaks, the faint model guide and then ink, each blended over the last with
 * mix and shade. Every random-looking choice comes from noise, a hash of the cell coordinates, so
 * redrawing the sheet always gives the same pixels. seal hands its pixels to a caller's consumer
 * in the same ARGB form, and abgr converts either result for texture pixels.
 */
package com.melrodex.client.kakizome;

import com.melrodex.kakizome.Calligraphy;

import java.util.function.BiConsumer;

/**
 * The hanshi sheet's look: washi paper with its fibres, the model shown faintly through it, sumi
 * ink over both, and the writer's seal. Colours are ARGB; {@link #abgr} turns them round for
 * texture pixels.
 */
public final class Hanshi {
    private static final int PAPER = 0xF3EDDC;
    private static final int FIBRE = 0xE4DAC4;
    private static final int GUIDE = 0xB4ACA4;
    private static final int SUMI = 0x16120F;
    private static final int SHU = 0xC0392B;
    /** The seal: a 14-pixel square near the bottom-left corner, under where a name is signed. */
    private static final int SEAL_SIZE = 14;
    private static final int SEAL_X = 12;
    private static final int SEAL_Y = Calligraphy.HEIGHT - SEAL_SIZE - 14;

    private Hanshi() {
    }

    /** The colour of cell (x, y) with ink coverage {@code ink} and model coverage {@code guide}, both 0 to 1. */
    public static int color(int x, int y, float ink, float guide) {
        float n = noise(x, y);
        // Faint fibres run mostly along the sheet; a few cells are warmer flecks.
        boolean fibre = noise(x / 3, y * 7 + 11) > 0.93f || n > 0.985f;
        int rgb = shade(fibre ? FIBRE : PAPER, (n - 0.5f) * 0.03f);
        if (guide > 0f) {
            rgb = mix(rgb, GUIDE, Math.min(1f, guide) * 0.45f);
        }
        // Coverage is clamped to 0..1 and raised to 0.85, which darkens thin ink: 0.5 becomes
        // about 0.555.
        float k = (float) Math.pow(Math.max(0f, Math.min(1f, ink)), 0.85);
        if (k > 0f) {
            rgb = mix(rgb, SUMI, k);
            // Thin ink spreads into the paper with a cool grey-blue edge.
            int blue = Math.round(18f * k * (1f - k));
            // The tint peaks mid-wash and is gone at both ends: k = 0.5 adds round(4.5) = 5 to
            // blue, k = 1 adds nothing, so solid ink stays SUMI.
            rgb = (rgb & 0xFFFF00) | Math.min(255, (rgb & 0xFF) + blue);
        }
        return 0xFF000000 | rgb;
    }

    /** ARGB to the ABGR order of texture pixels. */
    public static int abgr(int argb) {
        // Swaps the red and blue bytes and leaves alpha and green in place; the same swap turns
        // ABGR back into ARGB.
        return (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
    }

    /**
     * Stamps the writer's seal: a vermilion square with a border and a 5 by 5 mirrored pattern
     * drawn from the name, pressed unevenly. Each pixel goes to {@code out} as {x, y} and ARGB; no
     * name, no seal.
     */
    public static void seal(BiConsumer<int[], Integer> out, String author) {
        if (author == null || author.isEmpty()) {
            return;
        }
        int h = author.hashCode() * 0x9E3779B1;
        h ^= h >>> 15;
        for (int dy = 0; dy < SEAL_SIZE; dy++) {
            for (int dx = 0; dx < SEAL_SIZE; dx++) {
                boolean border = dx == 0 || dy == 0 || dx == SEAL_SIZE - 1 || dy == SEAL_SIZE - 1;
                boolean on = border;
                // The pattern fills offsets 2 to 11, leaving a one-pixel gap inside the border;
                // each pattern cell is 2 by 2 pixels.
                if (!border && dx >= 2 && dy >= 2 && dx < SEAL_SIZE - 2 && dy < SEAL_SIZE - 2) {
                    int col = (dx - 2) / 2, row = (dy - 2) / 2;
                    // Columns 3 and 4 mirror 1 and 0, so the mark reads like a carved character.
                    int bit = row * 3 + (col > 2 ? 4 - col : col);
                    // Five rows of three bits use bits 0 to 14: row 1, column 4 reads bit 3, the
                    // same as column 0.
                    on = (h >>> bit & 1) != 0;
                }
                int x = SEAL_X + dx, y = SEAL_Y + dy;
                // An uneven press: a few cells take no paste.
                if (!on || noise(x * 5 + h, y * 3) < 0.07f) {
                    continue;
                }
                out.accept(new int[] {x, y}, 0xFF000000 | shade(SHU, (noise(x, y + h) - 0.5f) * 0.2f));
            }
        }
    }

    /** A steady value in [0, 1) per cell. */
    private static float noise(int x, int y) {
        // Wrapping int arithmetic; the low 24 bits over 2^24 keep the result below 1 for any
        // inputs, negative ones included.
        int h = x * 374761393 + y * 668265263;
        h = (h ^ h >>> 13) * 1274126177;
        h ^= h >>> 16;
        return (h & 0xFFFFFF) / (float) 0x1000000;
    }

    private static int mix(int a, int b, float t) {
        // Rounded per-channel blend of the low 24 bits only, so alpha is dropped; t = 0 gives a, t
        // = 1 gives b.
        int r = Math.round((a >> 16 & 255) + ((b >> 16 & 255) - (a >> 16 & 255)) * t);
        int g = Math.round((a >> 8 & 255) + ((b >> 8 & 255) - (a >> 8 & 255)) * t);
        int bl = Math.round((a & 255) + ((b & 255) - (a & 255)) * t);
        return r << 16 | g << 8 | bl;
    }

    /** Lighter for positive amounts, darker for negative ones. */
    private static int shade(int rgb, float amount) {
        return amount >= 0 ? mix(rgb, 0xFFFFFF, amount) : mix(rgb, 0x000000, -amount);
    }
}
