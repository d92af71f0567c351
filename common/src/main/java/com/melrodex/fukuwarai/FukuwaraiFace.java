/*
 * Stores one finished face as an immutable value for saving and syncing. The canonical constructor
 * bounds every field, so faces from either codec or from game code keep the same limits. Saved
 * data names verdict, remark and kind by lower-case id, while the stream codec sends their
 * ordinals. Unknown ids and out-of-range ordinals map to fixed fallbacks instead of failing.
 */
package com.melrodex.fukuwarai;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A finished fukuwarai face, as it came off the table: where each part went, the verdict and
 * remark, how many laughed, who made it and whether they peeked. Kept as the FUKUWARAI component.
 */
public record FukuwaraiFace(List<Part> parts, Fukuwarai.Verdict verdict, Fukuwarai.Remark remark, int laughs,
                            String author, boolean peeked) {

    private static final Codec<Fukuwarai.Verdict> VERDICT_CODEC = Codec.STRING.xmap(
            FukuwaraiFace::verdictOf, Fukuwarai.Verdict::id);
    private static final Codec<Fukuwarai.Remark> REMARK_CODEC = Codec.STRING.xmap(
            FukuwaraiFace::remarkOf, Fukuwarai.Remark::id);

    /**
     * parts is required and limited to six entries; every other field has a default when absent.
     */
    public static final Codec<FukuwaraiFace> CODEC = RecordCodecBuilder.create(i -> i.group(
            Part.CODEC.sizeLimitedListOf(Fukuwarai.ORDER.length).fieldOf("parts").forGetter(FukuwaraiFace::parts),
            VERDICT_CODEC.fieldOf("verdict").forGetter(FukuwaraiFace::verdict),
            REMARK_CODEC.optionalFieldOf("remark", Fukuwarai.Remark.NONE).forGetter(FukuwaraiFace::remark),
            Codec.INT.optionalFieldOf("laughs", 0).forGetter(FukuwaraiFace::laughs),
            Codec.STRING.optionalFieldOf("author", "").forGetter(FukuwaraiFace::author),
            Codec.BOOL.optionalFieldOf("peeked", false).forGetter(FukuwaraiFace::peeked)
    ).apply(i, FukuwaraiFace::new));

    /**
     * The author may be up to 256 long on the wire, but the constructor keeps at most 64
     * characters.
     */
    public static final StreamCodec<ByteBuf, FukuwaraiFace> STREAM_CODEC = StreamCodec.composite(
            Part.STREAM_CODEC.apply(ByteBufCodecs.list(Fukuwarai.ORDER.length)), FukuwaraiFace::parts,
            ByteBufCodecs.VAR_INT.map(FukuwaraiFace::verdictOf, Fukuwarai.Verdict::ordinal), FukuwaraiFace::verdict,
            ByteBufCodecs.VAR_INT.map(FukuwaraiFace::remarkOf, Fukuwarai.Remark::ordinal), FukuwaraiFace::remark,
            ByteBufCodecs.VAR_INT, FukuwaraiFace::laughs,
            ByteBufCodecs.stringUtf8(256), FukuwaraiFace::author,
            ByteBufCodecs.BOOL, FukuwaraiFace::peeked,
            FukuwaraiFace::new);

    public FukuwaraiFace {
        // Null entries are dropped and only the first six parts are kept, each passed through
        // Part.sane(). The result is an unmodifiable copy.
        List<Part> sane = new ArrayList<>();
        if (parts != null) {
            for (Part p : parts) {
                if (p != null && sane.size() < Fukuwarai.ORDER.length) sane.add(p.sane());
            }
        }
        parts = List.copyOf(sane);
        // A null verdict becomes HEN, the same fallback verdictOf uses for unknown text.
        if (verdict == null) verdict = Fukuwarai.Verdict.HEN;
        if (remark == null) remark = Fukuwarai.Remark.NONE;
        // Negative laugh counts become 0.
        laughs = Math.max(0, laughs);
        author = author == null ? "" : author.length() > 64 ? author.substring(0, 64) : author;
    }

    private static Fukuwarai.Verdict verdictOf(String id) {
        for (Fukuwarai.Verdict v : Fukuwarai.Verdict.values()) {
            if (v.id().equals(id)) return v;
        }
        return Fukuwarai.Verdict.HEN;
    }

    private static Fukuwarai.Verdict verdictOf(int id) {
        Fukuwarai.Verdict[] all = Fukuwarai.Verdict.values();
        // Clamps to the nearest end: -1 gives BIJIN and 9 gives IGYOU.
        return all[Math.max(0, Math.min(all.length - 1, id))];
    }

    private static Fukuwarai.Remark remarkOf(String id) {
        for (Fukuwarai.Remark r : Fukuwarai.Remark.values()) {
            if (r.id().equals(id)) return r;
        }
        return Fukuwarai.Remark.NONE;
    }

    private static Fukuwarai.Remark remarkOf(int id) {
        Fukuwarai.Remark[] all = Fukuwarai.Remark.values();
        // Same clamping, so an ordinal past the end gives UNFINISHED.
        return all[Math.max(0, Math.min(all.length - 1, id))];
    }

    /** One cut-out part where it was put: sheet position in 64ths and its turn in degrees. */
    public record Part(Fukuwarai.Kind kind, float u, float v, float rot) {

        private static final Codec<Fukuwarai.Kind> KIND_CODEC = Codec.STRING.xmap(
                Part::kindOf, k -> k.name().toLowerCase(java.util.Locale.ROOT));

        public static final Codec<Part> CODEC = RecordCodecBuilder.create(i -> i.group(
                KIND_CODEC.fieldOf("kind").forGetter(Part::kind),
                Codec.FLOAT.fieldOf("u").forGetter(Part::u),
                Codec.FLOAT.fieldOf("v").forGetter(Part::v),
                Codec.FLOAT.optionalFieldOf("rot", 0f).forGetter(Part::rot)
        ).apply(i, Part::new));

        public static final StreamCodec<ByteBuf, Part> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT.map(Part::kindOf, Fukuwarai.Kind::ordinal), Part::kind,
                ByteBufCodecs.FLOAT, Part::u,
                ByteBufCodecs.FLOAT, Part::v,
                ByteBufCodecs.FLOAT, Part::rot,
                Part::new);

        public Part {
            // A null kind becomes NOSE, the same fallback kindOf uses.
            if (kind == null) kind = Fukuwarai.Kind.NOSE;
        }

        /** Finite, on or near the sheet, turned within [-180, 180). */
        public Part sane() {
            // Holds positions within -64..128, one sheet width beyond each edge; NaN or infinite
            // values go to the centre, 32.
            float su = Float.isFinite(u) ? Math.max(-64f, Math.min(128f, u)) : 32f;
            float sv = Float.isFinite(v) ? Math.max(-64f, Math.min(128f, v)) : 32f;
            float sr = Float.isFinite(rot) ? Fukuwarai.wrap(rot) : 0f;
            return new Part(kind, su, sv, sr);
        }

        private static Fukuwarai.Kind kindOf(String id) {
            for (Fukuwarai.Kind k : Fukuwarai.Kind.values()) {
                // Matches case-insensitively, so "eye" and "EYE" both decode to EYE.
                if (k.name().equalsIgnoreCase(id)) return k;
            }
            return Fukuwarai.Kind.NOSE;
        }

        private static Fukuwarai.Kind kindOf(int id) {
            Fukuwarai.Kind[] all = Fukuwarai.Kind.values();
            return all[Math.max(0, Math.min(all.length - 1, id))];
        }
    }
}
