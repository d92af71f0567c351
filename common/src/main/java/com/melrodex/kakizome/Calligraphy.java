/*
 * Stores a written sheet as deflated ink plus its signature details, and converts it for saving
 * and for the network. The compact constructor normalises every value before either codec or any
 * caller sees it. deflate and inflate are the only way between raw and stored ink, and inflate
 * accepts exactly one sheet of 38,400 bytes. Equality, hashing and the look key all compare array
 * contents, not array identity.
 */
package com.melrodex.kakizome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/**
 * A written sheet: the ink of a 160 × 240 hanshi, one coverage byte per cell (index
 * {@code y * 160 + x}), kept deflated in {@code data}; with the writer, the year and its eto, and
 * whether it was written on kakizome day. Kept as the CALLIGRAPHY component.
 */
public record Calligraphy(byte[] data, String author, int year, int eto, boolean first) {

    public static final int WIDTH = 160;
    public static final int HEIGHT = 240;
    /**
     * 160 × 240 = 38,400 bytes, the exact length inflate requires.
     */
    public static final int SIZE = WIDTH * HEIGHT;
    /** Deflated size cap: the payload's limit. */
    public static final int MAX_DATA = 30_000;

    /**
     * Only data is required; a saved sheet without author, year, eto or first reads back as "", 0,
     * 0 and false.
     */
    public static final Codec<Calligraphy> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BYTE_BUFFER.xmap(Calligraphy::bytes, ByteBuffer::wrap).fieldOf("data").forGetter(Calligraphy::data),
            Codec.STRING.optionalFieldOf("author", "").forGetter(Calligraphy::author),
            Codec.INT.optionalFieldOf("year", 0).forGetter(Calligraphy::year),
            Codec.INT.optionalFieldOf("eto", 0).forGetter(Calligraphy::eto),
            Codec.BOOL.optionalFieldOf("first", false).forGetter(Calligraphy::first)
    ).apply(i, Calligraphy::new));

    /**
     * When decoding, byteArray(MAX_DATA) refuses a longer array and stringUtf8(64) a longer
     * author, so the constructor's 64-character cut keeps any record this code builds within what
     * the stream codec will encode.
     */
    public static final StreamCodec<ByteBuf, Calligraphy> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.byteArray(MAX_DATA), Calligraphy::data,
            ByteBufCodecs.stringUtf8(64), Calligraphy::author,
            ByteBufCodecs.VAR_INT, Calligraphy::year,
            ByteBufCodecs.VAR_INT, Calligraphy::eto,
            ByteBufCodecs.BOOL, Calligraphy::first,
            Calligraphy::new);

    /**
     * Runs for every construction, codecs included: null data becomes an empty array, so ink()
     * then returns null, and eto is folded into 0..11 with floorMod, so -1 reads as 11 and 13 as
     * 1.
     */
    public Calligraphy {
        data = data == null ? new byte[0] : data;
        author = author == null ? "" : author.length() > 64 ? author.substring(0, 64) : author;
        eto = Math.floorMod(eto, 12);
    }

    /** The inflated ink, or null when the stored data is not a whole sheet. */
    @Nullable
    public byte[] ink() {
        return inflate(data);
    }

    /** What the sheet looks like, as a map key: its ink and the seal drawn from the author. */
    public Look look() {
        // Cloned and read-only, so a key cannot be changed by writing to this record's array or
        // through the buffer; ByteBuffer equality and hash compare remaining content, so two
        // sheets with equal bytes and author give equal keys.
        return new Look(ByteBuffer.wrap(data.clone()).asReadOnlyBuffer(), author);
    }

    public record Look(ByteBuffer data, String author) {
    }

    public static byte[] deflate(byte[] raw) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        try {
            deflater.setInput(raw);
            deflater.finish();
            // Starts the output at an eighth of the input, but never below 64 bytes; the stream
            // grows past that as needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, raw.length / 8));
            byte[] buf = new byte[4096];
            // finish() was called, so the loop runs until the deflater has written the end of the
            // stream.
            while (!deflater.finished()) {
                int n = deflater.deflate(buf);
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }

    /**
     * Exactly one whole sheet, or null: garbage, an empty array, bytes trailing the stream, or any
     * other size are all refused, and output past one sheet is never produced.
     */
    @Nullable
    public static byte[] inflate(byte[] deflated) {
        // An empty array can never hold a sheet, and this keeps null and empty data from reaching
        // the Inflater.
        if (deflated == null || deflated.length == 0) {
            return null;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(deflated);
            // The output is sized to one sheet and each call asks for at most the space left, so
            // no more than SIZE bytes are ever written.
            byte[] out = new byte[SIZE];
            int got = 0;
            int stalls = 0;
            while (got < SIZE && !inflater.finished()) {
                int n = inflater.inflate(out, got, SIZE - got);
                // No output while needing input means the stream is cut short; a dictionary is
                // never supplied; otherwise more than 16 calls with no output end the loop rather
                // than spinning.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary() || ++stalls > 16)) {
                    return null;
                }
                got += n;
            }
            if (got != SIZE) {
                return null;
            }
            // The stream has not reached its end marker yet, so one more byte is tried: any
            // output, or still no end, means more than one sheet.
            if (!inflater.finished()) {
                // A full sheet came out but the stream goes on: more than one sheet.
                byte[] probe = new byte[1];
                if (inflater.inflate(probe) > 0 || !inflater.finished()) {
                    return null;
                }
            }
            // Bytes left over after the end of the stream are refused too.
            return inflater.getRemaining() == 0 ? out : null;
        } catch (DataFormatException | RuntimeException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    private static byte[] bytes(ByteBuffer buffer) {
        // Reads from a duplicate, so the caller's buffer keeps its position.
        ByteBuffer b = buffer.duplicate();
        byte[] out = new byte[b.remaining()];
        b.get(out);
        return out;
    }

    /**
     * A record's default equals compares arrays by identity; this compares data by content.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Calligraphy c && year == c.year && eto == c.eto && first == c.first
                && author.equals(c.author) && Arrays.equals(data, c.data);
    }

    /**
     * Matches equals: content hash of data, then the other fields.
     */
    @Override
    public int hashCode() {
        int h = Arrays.hashCode(data);
        h = h * 31 + author.hashCode();
        h = h * 31 + year;
        h = h * 31 + eto;
        return h * 31 + (first ? 1 : 0);
    }

    @Override
    public String toString() {
        // Prints the data length instead of the array.
        return "Calligraphy[" + author + ", year " + year + ", " + data.length + " bytes]";
    }
}
