/*
 * Describes a painted top as three 24-bit colours, a pattern and an iron flag, with save and
 * network codecs. Colours come from the per-dye lacquer table: dyes set them through withDyes, and
 * a seed picks them in forChild. The compact constructor drops high colour bits and replaces a
 * null pattern, so both codecs and all builders yield a valid paint. hashCode is written by hand
 * so the value is stable between runs.
 */
package com.melrodex.koma;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.DyeColor;

import org.jetbrains.annotations.Nullable;

/**
 * The look of a top: three lacquer colours (RGB), the face pattern and whether it wears an iron
 * ring. Kept as the KOMA component.
 */
public record KomaPaint(int c1, int c2, int c3, Pattern pattern, boolean iron) {

    /** Lacquer per dye, by DyeColor ordinal: gofun white, kaki, botan, sora, yamabuki, moegi, sakura,
     *  nezumi, ginnezumi, asagi, edomurasaki, ruri, kuri, tokiwa, shu, shikkoku. */
    private static final int[] LACQUER = {
            0xF3EEE2, 0xE2762A, 0xB44C97, 0x6FA8D6, 0xF0C43A, 0x9CBB3C, 0xE89AAE, 0x6E6A66,
            0xA9A49C, 0x2E8A8E, 0x674196, 0x25408F, 0x7A4A2A, 0x3D6B3A, 0xB7282E, 0x231E20,
    };

    /**
     * Three table entries, banded, no iron.
     */
    public static final KomaPaint DEFAULT = new KomaPaint(
            LACQUER[14], LACQUER[4], LACQUER[13], Pattern.BANDS, false);

    /**
     * Colours are required when loading; pattern and iron fall back to BANDS and false.
     */
    public static final Codec<KomaPaint> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("c1").forGetter(KomaPaint::c1),
            Codec.INT.fieldOf("c2").forGetter(KomaPaint::c2),
            Codec.INT.fieldOf("c3").forGetter(KomaPaint::c3),
            Pattern.CODEC.optionalFieldOf("pattern", Pattern.BANDS).forGetter(KomaPaint::pattern),
            Codec.BOOL.optionalFieldOf("iron", false).forGetter(KomaPaint::iron)
    ).apply(i, KomaPaint::new));

    public static final StreamCodec<ByteBuf, KomaPaint> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, KomaPaint::c1,
            ByteBufCodecs.VAR_INT, KomaPaint::c2,
            ByteBufCodecs.VAR_INT, KomaPaint::c3,
            ByteBufCodecs.VAR_INT.map(Pattern::byId, Pattern::ordinal), KomaPaint::pattern,
            ByteBufCodecs.BOOL, KomaPaint::iron,
            KomaPaint::new);

    public KomaPaint {
        // Masking drops alpha and any higher bits, so 0xFF123456 is stored as 0x123456 and saved
        // colours compare cleanly with lacquer values.
        c1 &= 0xFFFFFF;
        c2 &= 0xFFFFFF;
        c3 &= 0xFFFFFF;
        if (pattern == null) pattern = Pattern.BANDS;
    }

    public static int lacquer(DyeColor dye) {
        // The modulo keeps the index inside the 16-entry table if DyeColor has more entries than
        // that.
        return LACQUER[dye.ordinal() % LACQUER.length];
    }

    /** The dye whose lacquer this is, or null for a colour no dye gives. */
    @Nullable
    public static DyeColor dyeOf(int rgb) {
        // The input is masked the same way the constructor masks, and the first dye in ordinal
        // order with an equal lacquer wins.
        for (DyeColor dye : DyeColor.values()) {
            if (lacquer(dye) == (rgb & 0xFFFFFF)) return dye;
        }
        return null;
    }

    /** A village child's top: a pure function of the seed. */
    public static KomaPaint forChild(long seed) {
        // Each draw re-mixes the previous state. b is a plus 1 to 15, modulo 16, so it never
        // equals a. If c collides, it moves to one past the larger of a and b, and once more if
        // needed, so all three colours differ: a 3, b 7, c 7 gives c 8. One seed in eight, on
        // average, gets the iron ring.
        long s = mix(seed);
        int a = (int) Long.remainderUnsigned(s, 16);
        s = mix(s);
        int b = (a + 1 + (int) Long.remainderUnsigned(s, 15)) % 16;
        s = mix(s);
        int c = (int) Long.remainderUnsigned(s, 16);
        if (c == a || c == b) c = (Math.max(a, b) + 1) % 16;
        if (c == a || c == b) c = (c + 1) % 16;
        s = mix(s);
        Pattern pattern = Pattern.byId((int) Long.remainderUnsigned(s, Pattern.values().length));
        s = mix(s);
        return new KomaPaint(LACQUER[a], LACQUER[b], LACQUER[c], pattern, Long.remainderUnsigned(s, 8) == 0);
    }

    /**
     * Adds a fixed step, then mixes with shifts and multiplications; a pure function, so the same
     * input always yields the same output.
     */
    private static long mix(long z) {
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Dye k paints colour k; colours past the list keep theirs. */
    public KomaPaint withDyes(List<DyeColor> dyes) {
        // Null entries leave their colour as it was, and entries past the third are ignored.
        int[] c = {c1, c2, c3};
        for (int k = 0; k < dyes.size() && k < 3; k++) {
            if (dyes.get(k) != null) c[k] = lacquer(dyes.get(k));
        }
        return new KomaPaint(c[0], c[1], c[2], pattern, iron);
    }

    public KomaPaint withIron() {
        return new KomaPaint(c1, c2, c3, pattern, true);
    }

    /** Stable across runs (the texture grain is seeded from it). */
    @Override
    public int hashCode() {
        int h = c1;
        h = h * 31 + c2;
        h = h * 31 + c3;
        h = h * 31 + pattern.ordinal();
        return h * 31 + (iron ? 1 : 0);
    }

    public enum Pattern implements StringRepresentable {
        BANDS,
        SPIRAL,
        SEGMENTS,
        DOTS;

        /**
         * Reads by lowercase name, and an unknown name falls back to BANDS rather than failing.
         */
        static final Codec<Pattern> CODEC = Codec.STRING.xmap(Pattern::byName, Pattern::getSerializedName);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        static Pattern byId(int id) {
            Pattern[] all = values();
            return all[Math.max(0, Math.min(all.length - 1, id))];
        }

        static Pattern byName(String name) {
            for (Pattern p : values()) {
                if (p.getSerializedName().equals(name)) return p;
            }
            return BANDS;
        }
    }
}
