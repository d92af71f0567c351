/*
 * Draws a deformable dome in two passes. The first fills a grid of positions, with rings from the
 * crown down to the ground rim and segments around the axis. The second emits one quad per grid
 * cell. The caller's Shape is read once per call: squash rescales height and base radius, ripple
 * and pull shift points sideways, and the dent lowers the top. Normals come from finite
 * differences over the finished grid, and the sprite is mapped by projecting each point straight
 * down onto the base disc.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;

/**
 * A soft dome of mochi (or rice) standing on y 0: a flattened half-ellipsoid that squashes,
 * dents, leans and wobbles as its {@link Shape} says. The sprite is laid over it from above, the
 * sprite's centre on the dome's crown.
 */
public final class MochiMesh {
    /** Quads around the axis. */
    private static final int SEGMENTS = 20;
    /** Rings from the crown (0) down to the rim on the ground. */
    private static final int RINGS = 8;

    private MochiMesh() {
    }

    /**
     * What the dome looks like this frame. Renderers keep one and set every field before each draw.
     */
    public static final class Shape {
        /** Radius at the base, in blocks. */
        public float radius = 0.25f;
        /** Height of the crown, in blocks. */
        public float height = 0.15f;
        /** Flattening: positive squashes it lower and wider, negative stretches it up and thinner. */
        public float squash;
        /** Depth of the hollow pressed into the top, 0 to 1 (a kine's dent). */
        public float dent;
        /** Sideways lean toward +x, growing with height, as a fraction of the radius. */
        public float pullX;
        /** Amplitude of the rippling of the surface, as a fraction of the radius. */
        public float wobble;
        /** Phase of the ripple; advancing it makes the surface move. */
        public float wobblePhase;
        /** ARGB tint; -1 is untinted. */
        public int color = -1;
    }

    public static void render(PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite sprite, Shape shape,
                              int packedLight) {
        // One extra column repeats angle 0 at a full turn so the last cell closes the loop, and
        // one extra ring puts the rim at a quarter turn of phi.
        float[][] px = new float[RINGS + 1][SEGMENTS + 1];
        float[][] py = new float[RINGS + 1][SEGMENTS + 1];
        float[][] pz = new float[RINGS + 1][SEGMENTS + 1];
        // Squashing keeps the volume roughly: lower by (1 - squash), wider by its square root.
        float squash = Mth.clamp(shape.squash, -0.9f, 0.9f);
        // Example: squash 0.5 halves the height and widens the radius by 1 / sqrt(0.5), about
        // 1.41, so radius squared times height stays the same. The clamp keeps 1 - squash between
        // 0.1 and 1.9.
        float height = shape.height * (1f - squash);
        float radius = shape.radius / Mth.sqrt(Math.max(0.1f, 1f - squash));
        for (int r = 0; r <= RINGS; r++) {
            // phi runs from the crown (0) to the rim (a quarter turn).
            float phi = r / (float) RINGS * Mth.HALF_PI;
            float across = Mth.sin(phi);
            float up = Mth.cos(phi);
            for (int s = 0; s <= SEGMENTS; s++) {
                float theta = s / (float) SEGMENTS * Mth.TWO_PI;
                // Two angular harmonics of 3 and 5 lobes, weighted 0.6 and 0.4, scaled by across
                // so the crown point never ripples and the rim ripples most.
                float ripple = 1f + shape.wobble * across
                        * (0.6f * Mth.sin(3f * theta + shape.wobblePhase)
                        + 0.4f * Mth.sin(5f * theta - 1.3f * shape.wobblePhase + 2f * phi));
                float rr = radius * across * ripple;
                float y = height * up;
                // The dent presses the middle of the top down, most at the crown.
                if (shape.dent > 0f && across < 0.7f) {
                    // k falls from 1 at the crown to 0 where across reaches 0.7. With dent 1 the
                    // crown drops by 0.35 of the squashed height, e.g. 0.0525 blocks at height
                    // 0.15.
                    float k = 1f - across / 0.7f;
                    y -= shape.dent * height * 0.35f * k * k;
                }
                // The lean grows linearly with height: the ground ring at y 0 stays put and the
                // crown shifts by pullX times the radius.
                float x = rr * Mth.cos(theta) + shape.pullX * radius * (y / Math.max(1e-4f, height));
                px[r][s] = x;
                // Clamping y at 0 keeps every point on or above the ground plane.
                py[r][s] = Math.max(0f, y);
                pz[r][s] = rr * Mth.sin(theta);
            }
        }

        // Alpha uses an unsigned shift, so the default -1 yields 255 in all four channels, which
        // is opaque white.
        int a = shape.color >>> 24, cr = shape.color >> 16 & 255, cg = shape.color >> 8 & 255, cb = shape.color & 255;
        float u0 = sprite.getU0(), u1 = sprite.getU1(), v0 = sprite.getV0(), v1 = sprite.getV1();
        for (int r = 0; r < RINGS; r++) {
            for (int s = 0; s < SEGMENTS; s++) {
                // Counter-clockwise seen from outside, as solid (culled) types need.
                int[][] corners = {{r, s}, {r, s + 1}, {r + 1, s + 1}, {r + 1, s}};
                for (int[] c : corners) {
                    int ri = c[0], si = c[1];
                    float[] n = normal(px, py, pz, ri, si);
                    // Seen from above: the sprite centre on the crown, its edges at the rim.
                    float fx = 0.5f + 0.5f * px[ri][si] / Math.max(1e-4f, radius);
                    float fz = 0.5f + 0.5f * pz[ri][si] / Math.max(1e-4f, radius);
                    vc.addVertex(pose, px[ri][si], py[ri][si], pz[ri][si])
                            .setColor(cr, cg, cb, a)
                            .setUv(Mth.lerp(Mth.clamp(fx, 0f, 1f), u0, u1), Mth.lerp(Mth.clamp(fz, 0f, 1f), v0, v1))
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(packedLight)
                            .setNormal(pose, n[0], n[1], n[2]);
                }
            }
        }
    }

    /** The surface normal at a grid point, from its neighbours down the dome and around it. */
    private static float[] normal(float[][] px, float[][] py, float[][] pz, int r, int s) {
        // At the crown and the rim, clamping the ring index makes the down difference one-sided.
        // Around the loop the index wraps: column SEGMENTS duplicates column 0, so its neighbours
        // are columns 1 and SEGMENTS - 1.
        int rd = Math.min(RINGS, r + 1), ru = Math.max(0, r - 1);
        int sa = s == SEGMENTS ? 1 : s + 1, sb = s == 0 ? SEGMENTS - 1 : s - 1;
        // Down the dome, and around it.
        float dx = px[rd][s] - px[ru][s], dy = py[rd][s] - py[ru][s], dz = pz[rd][s] - pz[ru][s];
        float ax = px[r][sa] - px[r][sb], ay = py[r][sa] - py[r][sb], az = pz[r][sa] - pz[r][sb];
        // Cross product of the around vector and the down vector.
        float nx = ay * dz - az * dy, ny = az * dx - ax * dz, nz = ax * dy - ay * dx;
        float len = Mth.sqrt(nx * nx + ny * ny + nz * nz);
        // At the crown the ring collapses to a point: straight up.
        if (len < 1e-7f) {
            return new float[] {0f, 1f, 0f};
        }
        // Outward is up-facing on a dome.
        if (ny < 0f && r < RINGS) {
            // The flip is skipped on the rim ring, which keeps the cross product's own sign.
            nx = -nx;
            ny = -ny;
            nz = -nz;
        }
        return new float[] {nx / len, ny / len, nz / len};
    }
}
