/*
 * Holds a mochi's toasting as an immutable value: every construction clamps the heat level,
 * stage() reads that level against fixed thresholds, and heated() returns a new value instead of
 * changing this one.
 */
package com.melrodex.dondo;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * How far the mochi on a pole is toasted: {@code level} is heat taken (capped at {@link #MAX}),
 * {@code sacred} whether it ever hung over a sacred fire. Kept as the TOAST component.
 */
public record Toast(int level, boolean sacred) {

    public static final int MAX = 2600;
    /** Level at which each stage begins: light, golden, burnt, charred. */
    private static final int[] STAGES = { 300, 1200, 2400, MAX };

    public static final Toast RAW = new Toast(0, false);

    public static final Codec<Toast> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("level").forGetter(Toast::level),
            Codec.BOOL.optionalFieldOf("sacred", false).forGetter(Toast::sacred)
    ).apply(i, Toast::new));

    public static final StreamCodec<ByteBuf, Toast> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Toast::level,
            ByteBufCodecs.BOOL, Toast::sacred,
            Toast::new);

    /**
     * Runs for both codecs as well, so a saved or sent level of -5 decodes as 0 and one of 3000
     * decodes as MAX.
     */
    public Toast {
        level = Math.max(0, Math.min(MAX, level));
    }

    /** 0 raw, 1 light, 2 golden, 3 burnt, 4 charred. */
    public int stage() {
        // Counts the thresholds passed: level 1200 passes 300 and 1200, giving 2 (golden). Only
        // the full MAX of 2600 reaches 4.
        int s = 0;
        while (s < STAGES.length && level >= STAGES[s]) {
            s++;
        }
        return s;
    }

    /** More heat; sacred heat blesses it for good. */
    public Toast heated(int amount, boolean sacredHeat) {
        // Negative amounts add nothing, and the sacred flag is only ever set, never cleared.
        return new Toast(Math.min(MAX, level + Math.max(0, amount)), sacred || sacredHeat);
    }
}
