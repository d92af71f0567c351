// Stand-in for Minecraft's RandomSource: written from this mod's calls, not the real class.
package net.minecraft.util;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/** A seeded random stream; the same seed gives the same numbers. */
public interface RandomSource {
    static RandomSource create() { return create(Seeds.next()); }
    static RandomSource create(long seed) { return new Source(seed); }

    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    /** In [origin, bound). */
    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }

    final class Source implements RandomSource {
        private final Random random;
        /**
         * Backed by java.util.Random, which allows calls from several threads at once; Minecraft's
         * seeded source throws when two threads use it.
         */
        Source(long seed) { random = new Random(seed); }
        @Override public void setSeed(long seed) { random.setSeed(seed); }
        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }

    final class Seeds {
        private static final AtomicLong UNIQUIFIER = new AtomicLong(8682522807148012L);
        private Seeds() {}
        static long next() { return UNIQUIFIER.updateAndGet(v -> v * 1181783497276652981L) ^ System.nanoTime(); }
    }
}
