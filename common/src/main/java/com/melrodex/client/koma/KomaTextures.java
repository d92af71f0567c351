package com.melrodex.client.koma;

import com.mojang.blaze3d.platform.NativeImage;
import com.melrodex.MelroDex;
import com.melrodex.koma.KomaPaint;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

/** Dynamic Koma body textures: one painted strip per paint, stacked with horizontally blurred
 *  copies of itself, one per spin level. */
public final class KomaTextures {
    /**
     * The texture holds LEVELS strips of W by H, strip lvl starting at row lvl * H.
     */
    public static final int W = 32;

    /**
     * paint() relies on exactly 32 rows: its three-entry arrays index rows 13–15 and 29–31.
     */
    public static final int H = 32;

    /** Box blur width in texels per spin level. */
    public static final int[] BLUR = {1, 2, 3, 4, 6, 8, 11, 16, 22, 32};

    public static final int LEVELS = BLUR.length;

    private KomaTextures() {
    }

    /** Spin level for a spin speed: the widest blur not exceeding the swept texels by more than 15%. */
    public static int level(float omega) {
        // Turns omega into texels swept around the strip. Example: omega 60 gives about 5.09, a
        // threshold of 5.86, and level 3 (blur 4).
        float swept = omega / 60f / 6.2831855f * W;
        int best = 0;
        // BLUR is ascending, so the last match is the widest. Omega 0 or below gives level 0.
        for (int i = 0; i < LEVELS; i++) {
            if (BLUR[i] <= swept * 1.15f) {
                best = i;
            }
        }
        return best;
    }

    /** Most textures kept; beyond that the least recently used one is released. */
    private static final int KEEP = 256;

    /** Most new textures built per tick; beyond that the default paint is shown. */
    private static final int BUDGET = 3;

    private static int madeThisTick;

    public static void newTick() {
        madeThisTick = 0;
    }

    /**
     * Access order: get() refreshes an entry, so the first in iteration is the least recently
     * used.
     */
    private static final Map<KomaPaint, Identifier> CACHE = new LinkedHashMap<>(16, 0.75f, true);

    private static int serial;

    // ---- Palette ----

    private static final int[] WOOD = {0xF0DDB4, 0xE3C995, 0xD1B27A, 0xB8945E, 0x94704A};

    private static final int[] STEEL = {0x2A2C30, 0x44474E, 0x6A6E76, 0x9AA0A8, 0xD4D8DE};

    private static final int LINE = 0x1E1416;

    private static final int URUSHI = 0x1A1214;

    public static Identifier get(KomaPaint paint) {
        Identifier cached = CACHE.get(paint);
        if (cached != null) {
            return cached;
        }
        // Over this tick's budget, fall back to the default paint (which is always built).
        if (madeThisTick >= BUDGET && !paint.equals(KomaPaint.DEFAULT)) {
            return get(KomaPaint.DEFAULT);
        }
        madeThisTick++;
        int[] base = paint(paint);
        NativeImage image = new NativeImage(W, H * LEVELS, false);
        for (int lvl = 0; lvl < LEVELS; lvl++) {
            int taps = BLUR[lvl];
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    // Box-average along U, wrapping around the strip.
                    int r = 0;
                    int g = 0;
                    int b = 0;
                    for (int s = 0; s < taps; s++) {
                        // Window of taps texels starting taps / 2 left of x. Example: taps 2 reads
                        // x-1 and x.
                        int c = base[y * W + Math.floorMod(x + s - taps / 2, W)];
                        r += c >> 16 & 255;
                        g += c >> 8 & 255;
                        b += c & 255;
                    }
                    // ABGR packs red in the low byte and blue high; alpha is always opaque.
                    image.setPixelABGR(x, lvl * H + y,
                            0xFF000000 | ((b / taps) << 16) | ((g / taps) << 8) | (r / taps));
                }
            }
        }
        // serial never repeats, so a released id is never registered again.
        Identifier location = MelroDex.id("dynamic/koma_" + serial++);
        Minecraft.getInstance().getTextureManager().register(location, new DynamicTexture(location::toString, image));
        CACHE.put(paint, location);
        // After the put, the size exceeds KEEP by at most one, so one eviction is enough.
        if (CACHE.size() > KEEP) {
            Iterator<Map.Entry<KomaPaint, Identifier>> it = CACHE.entrySet().iterator();
            Map.Entry<KomaPaint, Identifier> eldest = it.next();
            Minecraft.getInstance().getTextureManager().release(eldest.getValue());
            it.remove();
        }
        return location;
    }

    public static void clear() {
        for (Identifier location : CACHE.values()) {
            Minecraft.getInstance().getTextureManager().release(location);
        }
        CACHE.clear();
    }

    // ---- The paints ----

    static int[] paint(KomaPaint paint) {
        // Seeded by the paint, so the same paint always gets the same grain.
        RandomSource random = RandomSource.create(paint.hashCode() * 31L + 7);
        int c1 = paint.c1();
        int c2 = paint.c2();
        int c3 = paint.c3();
        int[] img = new int[W * H];
        for (int row = 0; row < H; row++) {
            for (int u = 0; u < W; u++) {
                float frac = u / (float) W;
                int col;
                if (row <= 1) {
                    col = STEEL[row == 1 ? 2 : 1]; // the spike
                } else if (row <= 12) { // the wooden shaft, topped by a band of the second color
                    if (row >= 10) {
                        col = shade(c2, row == 12 ? 0.08f : row == 10 ? -0.12f : 0f);
                    } else if (row == 9) {
                        col = LINE; // dark dividing line
                    } else {
                        col = random.nextFloat() < 0.05f ? WOOD[3] : WOOD[row % 3 == 0 ? 2 : 1 + row % 2];
                    }
                } else if (row <= 15) { // the rim: iron or the first color
                    if (paint.iron()) {
                        col = random.nextFloat() < 0.12f ? STEEL[4] : STEEL[new int[] {1, 3, 2}[row - 13]];
                    } else {
                        col = shade(c1, new float[] {-0.25f, 0f, 0.12f}[row - 13]);
                    }
                } else if (row <= 28) { // the painted face
                    col = face(paint.pattern(), row - 16, frac, c1, c2, c3);
                    if (random.nextFloat() < 0.03f) {
                        col = shade(col, 0.35f); // a light fleck
                    }
                } else { // the base band
                    col = shade(paint.pattern() == KomaPaint.Pattern.BANDS ? c3 : URUSHI,
                            new float[] {-0.2f, 0f, 0.15f}[row - 29]);
                }
                img[row * W + u] = col;
            }
        }
        return img;
    }

    private static int face(KomaPaint.Pattern pattern, int row, float frac, int c1, int c2, int c3) {
        // Runs 0 to 1 over the 13 face rows (0–12).
        float rowNorm = row / 12f; // position down the face
        switch (pattern) {
            case SPIRAL: // diagonal stripes of the first and second color
                if (row >= 11) {
                    return c3; // outer band
                }
                // Two stripe pairs around the rim, slanting 1.6 stripe periods from top to bottom
                // of the face.
                float f = (frac * 2f + rowNorm * 1.6f) % 1f;
                return f < 0.5f ? c1 : c2;
            case SEGMENTS: { // eight alternating wedges, then a line and the outer band
                if (row >= 9) {
                    return row > 9 ? c3 : LINE;
                }
                int seg = ((int) (frac * 8f)) % 2;
                int col = seg == 0 ? c1 : c2;
                return row == 0 ? shade(col, 0.10f) : col;
            }
            case DOTS: { // two rings of dots on the second color
                if (row >= 10) {
                    return row > 10 ? c3 : LINE;
                }
                // Outer dots centre at (k + 0.5) / 8. The +0.5 centres the six inner dots at k /
                // 6. Each dot covers 44% of its cell.
                float uOuter = (frac * 8f) % 1f;
                float uInner = (frac * 6f + 0.5f) % 1f;
                if (Math.abs(uOuter - 0.5f) < 0.22f && Math.abs(row - 2f) < 1.3f) {
                    return c1;
                }
                if (Math.abs(uInner - 0.5f) < 0.22f && Math.abs(row - 6.5f) < 1.3f) {
                    return c1; // the inner ring of six dots
                }
                return c2;
            }
            default: // bands of the three colors, split by dark lines
                if (row <= 3) {
                    return shade(c1, row == 0 ? 0.1f : 0f);
                }
                if (row == 4 || row == 8) {
                    return LINE;
                }
                if (row <= 7) {
                    return shade(c2, row == 5 ? 0.1f : 0f);
                }
                return shade(c3, row == 9 ? 0.1f : 0f);
        }
    }

    /**
     * Positive amounts move toward white, negative ones toward black. Example: 0x80 at 0.5 becomes
     * 0xBF; 200 at -0.25 becomes 150. Amounts are meant to lie in [-1, 1]; outside that, channels
     * leave 0–255.
     */
    static int shade(int rgb, float amount) {
        int r = rgb >> 16 & 255;
        int g = rgb >> 8 & 255;
        int b = rgb & 255;
        if (amount > 0) {
            r += (int) ((255 - r) * amount);
            g += (int) ((255 - g) * amount);
            b += (int) ((255 - b) * amount);
        } else if (amount < 0) {
            r = (int) (r * (1 + amount));
            g = (int) (g * (1 + amount));
            b = (int) (b * (1 + amount));
        }
        return (r << 16) | (g << 8) | b;
    }
}
