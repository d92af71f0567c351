/*
 * Pure geometry and arithmetic for the toy, with no game state. Sizes per piece come from discY,
 * height and radius, where index 0..4 is a disc and HEAD is the head. power turns a swing's charge
 * and off-centre factor into strength. pick casts a swing ray against each standing disc cylinder,
 * the head cylinder and the plate box, and returns the nearest as an Aim. Stack offsets are
 * measured from the block centre while pick works from the lower corner, so 8 is added to every
 * centre.
 */
package com.melrodex.daruma;

import org.jetbrains.annotations.Nullable;

/**
 * The geometry of the daruma otoshi, in 1/16 block: a plate 1 px thick, five discs 2 high and 10
 * wide stacked from {@link #discY(int)}, and the head (9 wide, 6 high) on top. Shared by the block
 * entity, the flights and the renderer.
 */
public final class DarumaOtoshi {

    /** Piece ident of the head; discs are 0..4. */
    public static final int HEAD = 5;
    /**
     * Heights and radii in 1/16 block; each radius is half the width given in the class comment.
     */
    private static final float DISC_H = 2f;
    private static final float HEAD_H = 6f;
    private static final float DISC_R = 5f;
    private static final float HEAD_R = 4.5f;

    private DarumaOtoshi() {
    }

    /** The resting stack as the simulation reads it; offsets in 1/16 from the block centre. */
    public interface Stack {
        int count();

        float x(int level);

        float z(int level);

        boolean headOn();

        float headX();

        float headZ();
    }

    /**
     * Where a swing landed.
     *
     * @param level disc index struck, or -1 (plate, or the head)
     * @param head  the head was struck
     * @param side  on the curved side; false for a top or bottom face (an edge ping)
     * @param x     hit point, 1/16 from the block's lower corner
     * @param beta  signed off-centre factor, -1..1; 0 is square-on
     * @param dirX  horizontal unit swing direction
     */
    public record Aim(int level, boolean head, boolean side, float x, float y, float z, float beta,
                      float dirX, float dirZ) {

        /** Unit XZ push of the struck face on a piece centred at (cx, cz): inward from the hit. */
        public float[] push(float cx, float cz) {
            // The vector points from the hit toward the piece's centre. Example: a hit at (3, 8)
            // on a disc centred at (8, 8) gives (1, 0), pushing it away from the swing.
            float nx = cx - x;
            float nz = cz - z;
            float len = (float) Math.sqrt(nx * nx + nz * nz);
            // A hit on the axis, such as the middle of a cap, has no direction of its own, so the
            // swing direction is used instead.
            if (len < 1.0e-4f) {
                return new float[] {dirX, dirZ};
            }
            return new float[] {nx / len, nz / len};
        }
    }

    /** Bottom of the disc at {@code level}; the head rests at {@code discY(count)}. */
    public static float discY(int level) {
        // Each level sits on the 1 px plate. Example: discY(0) = 1 and discY(4) = 9; the head sits
        // at discY(5) = 11 on five discs, or at 3 on one.
        return 1f + DISC_H * level;
    }

    public static float height(int piece) {
        return piece == HEAD ? HEAD_H : DISC_H;
    }

    public static float radius(int piece) {
        return piece == HEAD ? HEAD_R : DISC_R;
    }

    /** How hard a swing lands: charge squared, softened by hitting off-centre. */
    public static float power(float charge, float beta) {
        // Both inputs are clamped first. Example: charge 1 and beta 0 give 1, while charge 0.5 and
        // beta ±1 give 0.25 × 0.5 = 0.125; hitting off-centre at most halves the power.
        float c = Math.max(0f, Math.min(1f, charge));
        float b = Math.max(-1f, Math.min(1f, beta));
        return c * c * (1f - 0.5f * b * b);
    }

    /**
     * The first piece a ray from {@code o} (1/16, relative to the lower corner) along {@code d}
     * (any length) meets within {@code maxLen}: a disc, the head or the plate. Null on a miss.
     */
    @Nullable
    public static Aim pick(Stack s, double ox, double oy, double oz, double dx, double dy, double dz,
            double maxLen) {
        // Normalising makes each ray distance t count in 1/16 block, the same unit as maxLen; a
        // zero-length direction is a miss.
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1.0e-9) return null;
        dx /= len;
        dy /= len;
        dz /= len;
        // Horizontal swing direction; looking straight up or down has none, so it falls back to
        // (0, -1), negative Z.
        double hl = Math.sqrt(dx * dx + dz * dz);
        float dirX = hl < 1.0e-6 ? 0f : (float) (dx / hl);
        float dirZ = hl < 1.0e-6 ? -1f : (float) (dz / hl);

        double best = maxLen;
        // -2 marks nothing hit, -1 the plate and HEAD the head; the checks below rely on these
        // three values.
        int bestLevel = -2;
        boolean bestSide = false;
        // Slot l == count is where the head rests, on top of the last standing disc; without a
        // head the loop ends after the discs.
        int count = Math.max(0, Math.min(5, s.count()));
        for (int l = 0; l <= count; l++) {
            boolean head = l == count;
            if (head && !s.headOn()) break;
            double cx = 8.0 + (head ? s.headX() : s.x(l));
            double cz = 8.0 + (head ? s.headZ() : s.z(l));
            double r = head ? HEAD_R : DISC_R;
            double y0 = discY(l);
            double y1 = y0 + (head ? HEAD_H : DISC_H);
            double[] hit = cylinder(ox, oy, oz, dx, dy, dz, cx, cz, r, y0, y1);
            // Strict less-than keeps the earlier piece on a tie, and starting best at maxLen drops
            // anything out of reach.
            if (hit != null && hit[0] < best) {
                best = hit[0];
                bestLevel = head ? HEAD : l;
                bestSide = hit[1] > 0;
            }
        }
        // The plate spans 1..15 on X and Z and 0..1 on Y; box returns -1 on a miss and 0 when the
        // ray starts inside.
        double plate = box(ox, oy, oz, dx, dy, dz, 1, 0, 1, 15, 1, 15);
        if (plate >= 0 && plate < best) {
            best = plate;
            bestLevel = -1;
            bestSide = false;
        }
        if (bestLevel == -2) return null;

        float hx = (float) (ox + dx * best);
        float hy = (float) (oy + dy * best);
        float hz = (float) (oz + dz * best);
        // A plate hit carries no off-centre factor.
        if (bestLevel == -1) {
            return new Aim(-1, false, false, hx, hy, hz, 0f, dirX, dirZ);
        }
        boolean head = bestLevel == HEAD;
        float cx = 8f + (head ? s.headX() : s.x(bestLevel));
        float cz = 8f + (head ? s.headZ() : s.z(bestLevel));
        float r = head ? HEAD_R : DISC_R;
        // Lateral offset of the hit from the swing line through the centre, over the radius.
        float beta = (dirX * (hz - cz) - dirZ * (hx - cx)) / r;
        beta = Math.max(-1f, Math.min(1f, beta));
        // A head hit reports level -1 like the plate, so callers must read head to tell them
        // apart.
        return new Aim(head ? -1 : bestLevel, head, bestSide, hx, hy, hz, beta, dirX, dirZ);
    }

    /** Entry distance into an upright cylinder and whether it came through the side (1) or a cap (0). */
    @Nullable
    private static double[] cylinder(double ox, double oy, double oz, double dx, double dy, double dz,
            double cx, double cz, double r, double y0, double y1) {
        // The result array holds the entry distance and then 1 for the curved side or 0 for a cap.
        double best = Double.MAX_VALUE;
        double side = 0;
        // The curved side.
        double px = ox - cx;
        double pz = oz - cz;
        // A purely vertical ray (a = 0) can never cross the curved side, so only the caps are
        // tried.
        double a = dx * dx + dz * dz;
        if (a > 1.0e-12) {
            double b = 2 * (px * dx + pz * dz);
            double c = px * px + pz * pz - r * r;
            double disc = b * b - 4 * a * c;
            if (disc >= 0) {
                // Only the nearer root is taken, where the ray enters; a ray starting inside has a
                // negative near root and gets no side hit.
                double t = (-b - Math.sqrt(disc)) / (2 * a);
                double y = oy + dy * t;
                if (t >= 0 && y >= y0 && y <= y1) {
                    best = t;
                    side = 1;
                }
            }
        }
        // The caps.
        if (Math.abs(dy) > 1.0e-12) {
            // Each cap plane is crossed at t and counts only when inside the radius and nearer
            // than the side hit.
            for (double yc : new double[] {y0, y1}) {
                double t = (yc - oy) / dy;
                if (t < 0 || t >= best) continue;
                double x = px + dx * t;
                double z = pz + dz * t;
                if (x * x + z * z <= r * r) {
                    best = t;
                    side = 0;
                }
            }
        }
        return best == Double.MAX_VALUE ? null : new double[] {best, side};
    }

    /** Entry distance into an axis-aligned box, or -1. */
    private static double box(double ox, double oy, double oz, double dx, double dy, double dz,
            double x0, double y0, double z0, double x1, double y1, double z1) {
        // Slab test: tmin starts at 0, so a ray starting inside the box returns 0, and a ray
        // parallel to an axis misses if it lies outside that slab.
        double tmin = 0;
        double tmax = Double.MAX_VALUE;
        double[] o = {ox, oy, oz};
        double[] d = {dx, dy, dz};
        double[] lo = {x0, y0, z0};
        double[] hi = {x1, y1, z1};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0e-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return -1;
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i];
            double t2 = (hi[i] - o[i]) / d[i];
            tmin = Math.max(tmin, Math.min(t1, t2));
            tmax = Math.min(tmax, Math.max(t1, t2));
            if (tmin > tmax) return -1;
        }
        return tmin;
    }
}
