/*
 * Describes the top as a table of height and radius points, with linear interpolation between
 * them. radiusAt finds the width at any height, and REST_TILT gives the angle of a top lying on
 * its side. Everything is static and read-only, so callers on either side get the same values.
 */
package com.melrodex.koma;

/**
 * The profile of the top, shared by physics and the client mesh. Heights and radii are in blocks,
 * from the spike tip at y 0: a short steel spike, a body flaring out to the rim, a flat painted
 * face and a short shaft on top. The cord winds on the body below the rim.
 */
public final class KomaShape {

    /** {y, radius} from tip to crown; the silhouette is linear between points. */
    static final float[][] PROFILE = {
            {0.000f, 0.000f},
            {0.030f, 0.022f},
            {0.050f, 0.070f},
            {0.170f, 0.200f},
            {0.180f, 0.210f},
            {0.205f, 0.210f},
            {0.215f, 0.170f},
            {0.215f, 0.040f},
            {0.300f, 0.030f},
    };

    /** Height of the rim's lower edge and its radius: where a fallen top touches the ground. */
    private static final float RIM_Y = 0.180f;
    private static final float RIM_RADIUS = 0.210f;

    /**
     * Tilt in radians of a top lying on its side, spike tip and rim edge both on the ground.
     */
    public static final float REST_TILT = (float) Math.atan2(RIM_Y, RIM_RADIUS);

    private KomaShape() {
    }

    public static float height() {
        // The last point's height, 0.3.
        return PROFILE[PROFILE.length - 1][0];
    }

    /** Outer radius at height y; 0 outside the top. At the face step the wider side wins. */
    public static float radiusAt(float y) {
        // Every segment whose span holds y is tried and the widest result is kept, so at a shared
        // point or a vertical step the larger radius wins: y 0.215 gives 0.170, not 0.040.
        if (y < 0f || y > height()) return 0f;
        float best = 0f;
        for (int i = 1; i < PROFILE.length; i++) {
            float y0 = PROFILE[i - 1][0];
            float y1 = PROFILE[i][0];
            if (y < y0 || y > y1) continue;
            float r0 = PROFILE[i - 1][1];
            float r1 = PROFILE[i][1];
            // A zero-height segment has no slope to follow, so it takes its wider end; elsewhere y
            // 0.1 lies between 0.05 and 0.17 and gives 0.07 + 0.13 × 0.05 / 0.12, about 0.124.
            float r = y1 - y0 < 1e-6f ? Math.max(r0, r1) : r0 + (r1 - r0) * (y - y0) / (y1 - y0);
            best = Math.max(best, r);
        }
        return best;
    }
}
