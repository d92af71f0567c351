/*
 * Stores a spin as a starting rate and a game time, and works out the rate and turned angle at any
 * later time from the closed form. stopSeconds bounds both, so neither goes past the moment the
 * top stops.
 */
package com.melrodex.koma;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A top spinning in the hand: spin rate {@code omega} (rad/s) at game time {@code since}. The
 * decay is closed-form, so the component never has to change while it spins down: upright
 * friction {@code dω/dt = -(2 + 0.01ω)} per second gives {@code ω(t) = (ω0 + 200)·e^(-0.01t) - 200}.
 */
public record KomaSpin(float omega, long since) {

    private static final double K = 0.01;
    private static final double B = 200.0;

    public static final Codec<KomaSpin> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("omega").forGetter(KomaSpin::omega),
            Codec.LONG.fieldOf("since").forGetter(KomaSpin::since)
    ).apply(i, KomaSpin::new));

    public static final StreamCodec<ByteBuf, KomaSpin> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, KomaSpin::omega,
            ByteBufCodecs.VAR_LONG, KomaSpin::since,
            KomaSpin::new);

    /** Seconds after {@code since} at which the spin reaches zero. */
    private double stopSeconds() {
        // Solves ω(t) = 0: ω0 100 gives ln(300 / 200) / 0.01, about 40.5 seconds; a rate of zero
        // or less is already stopped.
        return omega <= 0f ? 0.0 : Math.log((omega + B) / B) / K;
    }

    public float omegaAt(double gameTime) {
        // Game time is in ticks, 20 a second; a time before since counts as zero.
        double t = Math.max(0.0, (gameTime - since) / 20.0);
        if (t >= stopSeconds()) return 0f;
        // The max keeps rounding near the stop from giving a small negative rate.
        return (float) Math.max(0.0, (omega + B) * Math.exp(-K * t) - B);
    }

    /** Spin angle in radians turned since {@code since}; the integral of {@link #omegaAt}. */
    public double angleAt(double gameTime) {
        // Clamping t at the stop holds the angle fixed once the spin is over instead of letting
        // the -B·t term run it backwards.
        double t = Math.min(Math.max(0.0, (gameTime - since) / 20.0), stopSeconds());
        return (omega + B) / K * (1.0 - Math.exp(-K * t)) - B * t;
    }

    /** Still fast enough to stay upright (KomaEntity.OMEGA_CRIT). */
    public boolean standing(long gameTime) {
        return omegaAt(gameTime) >= KomaEntity.OMEGA_CRIT;
    }
}
