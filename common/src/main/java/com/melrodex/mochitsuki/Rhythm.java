/*
 * Holds the tempo rules for pounding: hit windows, speed-up and slow-down, and a Timeline that
 * maps times to cycles. Timeline pins one current cycle and its length; cycles before it share
 * that length, and cycles after it share the next length. That is how a tempo change takes effect
 * from the following cycle without moving earlier beats.
 */
package com.melrodex.mochitsuki;

/**
 * The pounding rhythm. A cycle has the pound beat at its start and the turn beat at its middle.
 * Good pounds speed the tempo up, bad ones slow it down.
 */
public final class Rhythm {

    /** Opening and slowest-on-judgment tempo, in ticks per cycle. */
    public static final float BASE = 22.0f;
    /** The fastest tempo; intensity 1. */
    public static final float MIN = 12.0f;
    /** Idle cycles and bad pounds never slow it past this. */
    public static final float MAX = 26.0f;

    private Rhythm() {
    }

    /** Judges an offset (in ticks) from the beat. Only PERFECT, GOOD or BAD. */
    public static Judgment judge(double offsetFromBeat, double cycleLength) {
        double off = Math.abs(offsetFromBeat);
        // Windows scale with the cycle but have floors: at 22 ticks PERFECT is within 1.54 and
        // GOOD within 3.52; at 12 ticks they floor to 1.0 and 2.2.
        if (off <= Math.max(1.0, cycleLength * 0.07)) return Judgment.PERFECT;
        if (off <= Math.max(2.2, cycleLength * 0.16)) return Judgment.GOOD;
        return Judgment.BAD;
    }

    /** How near the turn beat a missed pound hits the turner's hands. */
    public static double bonkWindow(double cycleLength) {
        // At a 22-tick cycle this is 2.64 ticks either side of the turn beat.
        return cycleLength * 0.12;
    }

    /** 0 at the opening tempo or slower, 1 at the fastest. */
    public static float intensity(float cycleLength) {
        // 22 gives 0, 17 gives 0.5 and 12 gives 1; anything slower than 22, up to MAX, still reads
        // 0.
        float t = (BASE - cycleLength) / (BASE - MIN);
        return Math.max(0f, Math.min(1f, t));
    }

    /** The tempo decided by a cycle's pound, applied to the cycle after next. */
    public static float nextCycle(float nextCycleLength, Judgment pound) {
        // Every constant is listed, so no default case is needed.
        float f = switch (pound) {
            case PERFECT -> 0.9f;
            case GOOD -> 0.96f;
            case START -> 1.0f;
            case BAD -> 1.08f;
            case BONK -> 1.12f;
        };
        // 22 after PERFECT gives 19.8; 12.5 after PERFECT gives 11.25, raised to 12; 24 after BONK
        // gives 26.88, capped at 26.
        return Math.max(MIN, Math.min(MAX, nextCycleLength * f));
    }

    /**
     * The usu's clock: cycle {@code cycleIndex} starts at {@code cycleStart} and lasts
     * {@code cycleLength}; every later cycle lasts {@code nextCycleLength}, earlier ones
     * {@code cycleLength}.
     */
    public record Timeline(int cycleIndex, double cycleStart, float cycleLength, float nextCycleLength) {

        public double lengthOf(int cycle) {
            return cycle <= cycleIndex ? cycleLength : nextCycleLength;
        }

        public double startOf(int cycle) {
            if (cycle <= cycleIndex) {
                // With cycleIndex 5, start 100 and length 20, cycle 3 starts at 100 − 2 × 20 = 60.
                return cycleStart - (double) (cycleIndex - cycle) * cycleLength;
            }
            // With nextCycleLength 18, cycle 7 starts at 100 + 20 + 18 = 138.
            return cycleStart + cycleLength + (double) (cycle - cycleIndex - 1) * nextCycleLength;
        }

        /** Fraction 0 is the pound beat, 0.5 the turn beat. */
        public double beatTime(int cycle, double fraction) {
            return startOf(cycle) + fraction * lengthOf(cycle);
        }

        public int nearestPoundCycle(double now) {
            return nearest(now, 0.0);
        }

        public int nearestTurnCycle(double now) {
            return nearest(now, 0.5);
        }

        private int nearest(double now, double fraction) {
            int guess;
            double end = cycleStart + cycleLength;
            if (now < end) {
                // A first guess by division, floored at a length of 1e-3 so a zero length cannot
                // divide by zero.
                guess = cycleIndex - (int) Math.floor((cycleStart - now) / Math.max(1e-3, cycleLength));
            } else {
                guess = cycleIndex + 1 + (int) Math.floor((now - end) / Math.max(1e-3, nextCycleLength));
            }
            int best = guess;
            double bestDt = Double.MAX_VALUE;
            // The beat sits at a fraction into its cycle, so the nearest beat may belong to a
            // neighbouring cycle. With the numbers above, now 130 and the pound beat give guess 6,
            // but beat 7 at 138 is nearer than beat 6 at 120, so 7 wins.
            for (int c = guess - 1; c <= guess + 1; c++) {
                double dt = Math.abs(now - beatTime(c, fraction));
                if (dt < bestDt) {
                    bestDt = dt;
                    best = c;
                }
            }
            return best;
        }
    }
}
