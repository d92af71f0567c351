/*
 * Builds a spinning top as a surface of revolution. A static ring table is resolved once into
 * heights and radii from the shared shape, and render sweeps each pair of neighbouring rings
 * around the axis as a band of quads. The blur level only picks which vertical strip of the
 * texture the rows map into, so the geometry is the same at every level. Callers supply the pose
 * and a consumer that takes quads with colour, uv, overlay, light and normal.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.client.koma.KomaTextures;
import com.melrodex.koma.KomaShape;

import net.minecraft.util.Mth;

/**
 * The spinning top as a lathe mesh: the {@link KomaShape} silhouette turned about the y axis, from
 * the spike tip at y 0 to the crown. u runs once around the axis; v picks rows of one
 * {@link KomaTextures} strip (the spin blur level): 0-1 spike, 2-12 body, 13-15 rim, 16-28 the
 * painted face, 29-31 the crown band.
 */
public final class KomaMesh {
    /** Quads around the axis. */
    private static final int SEGMENTS = 24;

    /**
     * The silhouette as {y, side, row}: side -1 takes the radius just below y, +1 just above (so the
     * step at the face gives both its rims), 0 the radius at y; row is the texture row at the ring,
     * rows between rings spread evenly. The crown closes at radius 0.
     */
    private static final float[][] RINGS = {
            {0.000f, 0, 0},
            {0.030f, 0, 2},
            {0.050f, 0, 3},
            {0.170f, 0, 13},
            {0.180f, 0, 14},
            {0.205f, 0, 15},
            {0.215f, -1, 16},
            {0.215f, 1, 29},
            {0.300f, -1, 31},
            {0.300f, 2, 32},
    };

    /**
     * Offset used to sample the radius just below or above a ring's height, and the threshold
     * under which a radius or a band length counts as zero.
     */
    private static final float EPS = 1.0e-4f;

    /** Ring radii and heights, filled once from the shape. */
    private static final float[] RADIUS = new float[RINGS.length];
    private static final float[] HEIGHT = new float[RINGS.length];

    static {
        // Side -1 reads KomaShape at y - EPS and +1 at y + EPS, so the two rings at 0.215 can hold
        // different radii at the same height; side 2 forces radius 0 to close the crown. Rings are
        // read in table order, which must run from tip to crown.
        for (int i = 0; i < RINGS.length; i++) {
            float y = RINGS[i][0];
            int side = (int) RINGS[i][1];
            HEIGHT[i] = y;
            RADIUS[i] = side == 2 ? 0f : KomaShape.radiusAt(y + side * EPS);
        }
    }

    private KomaMesh() {
    }

    /** Surface radius at model height {@code y}: the shape's, which physics uses too. */
    public static float radiusAt(float y) {
        return KomaShape.radiusAt(y);
    }

    /** The top at spin blur {@code level} (0 to {@code KomaTextures.LEVELS - 1}). */
    public static void render(PoseStack.Pose pose, VertexConsumer vc, int level, int packedLight, int packedOverlay) {
        // Out-of-range levels are clamped, so a level of -1 draws strip 0.
        int strip = Mth.clamp(level, 0, KomaTextures.LEVELS - 1);
        // One texel of the whole texture: each strip is H rows tall and LEVELS strips are stacked,
        // so vBase works out to strip / LEVELS, the top of the chosen strip.
        float texel = 1.0f / (KomaTextures.H * KomaTextures.LEVELS);
        float vBase = strip * KomaTextures.H * texel;
        for (int i = 0; i + 1 < RINGS.length; i++) {
            float y0 = HEIGHT[i], y1 = HEIGHT[i + 1];
            float r0 = RADIUS[i], r1 = RADIUS[i + 1];
            // A band whose rings both have a near-zero radius would be invisible, so it is
            // skipped.
            if (r0 < EPS && r1 < EPS) {
                continue;
            }
            // The crown's last row stops half a texel short, so the next strip never bleeds in.
            float v0 = vBase + Math.min(RINGS[i][2], KomaTextures.H - 0.5f) * texel;
            float v1 = vBase + Math.min(RINGS[i + 1][2], KomaTextures.H - 0.5f) * texel;
            // The outward normal of the slanted band, in the (radial, y) plane.
            float dr = r1 - r0, dy = y1 - y0;
            float len = Mth.sqrt(dr * dr + dy * dy);
            // Rotating the band direction (dr, dy) a quarter turn gives (dy, -dr). Where the face
            // steps in at y 0.215, dy is 0 and dr is negative, so the normal is (0, 1), an upward
            // ledge; the crown cap from the crown radius down to 0 faces up the same way. A
            // zero-length band falls back to straight up.
            float nr = len < EPS ? 0f : dy / len;
            float ny = len < EPS ? 1f : -dr / len;
            for (int s = 0; s < SEGMENTS; s++) {
                float a0 = s * Mth.TWO_PI / SEGMENTS, a1 = (s + 1) * Mth.TWO_PI / SEGMENTS;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                // u runs from 0 at s = 0 to exactly 1 after the last segment, so the strip wraps
                // once with its seam at angle 0.
                float u0 = (float) s / SEGMENTS, u1 = (float) (s + 1) / SEGMENTS;
                // Counter-clockwise seen from outside.
                vertex(vc, pose, r0 * c0, y0, r0 * s0, u0, v0, nr * c0, ny, nr * s0, packedLight, packedOverlay);
                vertex(vc, pose, r1 * c0, y1, r1 * s0, u0, v1, nr * c0, ny, nr * s0, packedLight, packedOverlay);
                vertex(vc, pose, r1 * c1, y1, r1 * s1, u1, v1, nr * c1, ny, nr * s1, packedLight, packedOverlay);
                vertex(vc, pose, r0 * c1, y0, r0 * s1, u1, v0, nr * c1, ny, nr * s1, packedLight, packedOverlay);
            }
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, float u, float v,
                               float nx, float ny, float nz, int packedLight, int packedOverlay) {
        vc.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, nx, ny, nz);
    }
}
