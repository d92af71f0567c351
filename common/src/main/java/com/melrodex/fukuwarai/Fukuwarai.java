/*
 * Holds the game's rules and geometry and keeps no state of its own. score() grades a list of
 * placed parts by matching them to fixed targets and looking for one glaring oddity, and
 * beautyOfLatest() grades just the newest part. aim(), toWorld(), clampToTable(), onPaper() and
 * within() convert between the player's view, world space and sheet units. wrap() and turnError()
 * normalise rotations for scoring and for FukuwaraiFace.
 */
package com.melrodex.fukuwarai;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * The rules and geometry of fukuwarai. The face sheet is measured in 64ths with (32, 32) at its
 * centre; it lies 0.75 block wide on the table at y + 0.378, turned toward the player's side, so
 * that v grows toward the player and u to their right.
 */
public final class Fukuwarai {

    /** Sheet width in blocks and its height above the table block. */
    private static final double SHEET = 0.75;
    private static final double TOP = 0.378;
    /** Half the tabletop in sheet units, about centred on 32: a block is 85.3 units. */
    private static final double TABLE_MIN = -8.0;
    private static final double TABLE_MAX = 72.0;
    /** Beyond this distance (in 64ths) a part no longer counts as in place. */
    private static final float REACH = 18f;

    public enum Kind {
        BROW(14, 5),
        EYE(10, 6),
        NOSE(9, 12),
        MOUTH(16, 7);

        /** Card size in 64ths. */
        public final int w;
        public final int h;

        Kind(int w, int h) {
            this.w = w;
            this.h = h;
        }

        /** Brows and eyes look the same either way up. */
        boolean symmetric() {
            return this == BROW || this == EYE;
        }
    }

    /** The parts in the order they are handed over. */
    public static final Kind[] ORDER = {Kind.BROW, Kind.BROW, Kind.EYE, Kind.EYE, Kind.NOSE, Kind.MOUTH};
    /** Where each part of ORDER belongs, {u, v}. */
    public static final float[][] TARGETS = {{23, 21}, {41, 21}, {23, 30}, {41, 30}, {32, 38}, {32, 47}};

    /** In the order of the seals 美 良 変 笑 異. */
    public enum Verdict {
        /**
         * Ordered from best to worst. score() compares ordinals against HEN, so this order
         * matters.
         */
        BIJIN(0),
        JOUDEKI(0),
        HEN(1),
        OKASHI(2),
        IGYOU(3);

        /** How hard the room laughs. */
        public final int laugh;

        Verdict(int laugh) {
            this.laugh = laugh;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Remark {
        NONE,
        MOUTH_UP,
        EYES_LOW,
        UPSIDE_DOWN,
        OFF_PAPER,
        PEEKED,
        UNFINISHED;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public record Score(Verdict verdict, Remark remark, float beauty, boolean complete) {
    }

    private Fukuwarai() {
    }

    public static Score score(List<FukuwaraiFace.Part> parts) {
        return score(parts, false);
    }

    public static Score score(List<FukuwaraiFace.Part> parts, boolean peeked) {
        // Six or more parts count as complete; fewer make the remark UNFINISHED.
        boolean complete = parts.size() >= ORDER.length;
        float beauty = beauty(parts);
        // Example: beauty 0.7 is JOUDEKI, 0.5 is HEN and 0.1 is IGYOU.
        Verdict verdict = beauty >= 0.85f ? Verdict.BIJIN
                : beauty >= 0.6f ? Verdict.JOUDEKI
                : beauty >= 0.4f ? Verdict.HEN
                : beauty >= 0.2f ? Verdict.OKASHI
                : Verdict.IGYOU;
        Remark remark = complete ? oddity(parts) : Remark.UNFINISHED;
        // Any remark, UNFINISHED included, lifts BIJIN or JOUDEKI to HEN, so a BIJIN that gets
        // past this step always has remark NONE.
        if (remark != Remark.NONE && verdict.ordinal() < Verdict.HEN.ordinal()) {
            // Whatever its beauty, a face with something this wrong gets a laugh.
            verdict = Verdict.HEN;
        }
        // As a result, PEEKED only ever replaces NONE.
        if (peeked && verdict == Verdict.BIJIN) {
            // Peeking only spoils a would-be beauty.
            verdict = Verdict.JOUDEKI;
            remark = Remark.PEEKED;
        }
        return new Score(verdict, remark, beauty, complete);
    }

    /** The first thing wrong enough to remark on, or NONE. */
    private static Remark oddity(List<FukuwaraiFace.Part> parts) {
        // Only the first nose and mouth in the list are checked. The checks run in this order and
        // the first hit wins.
        FukuwaraiFace.Part nose = first(parts, Kind.NOSE);
        FukuwaraiFace.Part mouth = first(parts, Kind.MOUTH);
        // v grows toward the player, so a mouth with a smaller v sits above the nose; 2 units of
        // slack let near ties pass.
        if (mouth != null && nose != null && mouth.v() < nose.v() - 2f) {
            return Remark.MOUTH_UP;
        }
        if (mouth != null) {
            for (FukuwaraiFace.Part p : parts) {
                if (p.kind() == Kind.EYE && p.v() > mouth.v() + 2f) return Remark.EYES_LOW;
            }
            // Only the mouth's turn is tested here; more than 120 degrees either way counts as
            // upside down.
            if (turnError(mouth) > 120f) return Remark.UPSIDE_DOWN;
        }
        for (FukuwaraiFace.Part p : parts) {
            // Checked last, using the inclusive 0..64 bounds of onPaper().
            if (!onPaper(p.u(), p.v())) return Remark.OFF_PAPER;
        }
        return Remark.NONE;
    }

    private static FukuwaraiFace.Part first(List<FukuwaraiFace.Part> parts, Kind kind) {
        for (FukuwaraiFace.Part p : parts) {
            if (p.kind() == kind) return p;
        }
        return null;
    }

    /**
     * 0..1: each part of the face matched against the targets of its kind (the best assignment,
     * so swapped eyes are no fault), averaged over every part the face should have.
     */
    private static float beauty(List<FukuwaraiFace.Part> parts) {
        float sum = 0f;
        for (Kind kind : Kind.values()) {
            List<float[]> targets = new ArrayList<>();
            for (int i = 0; i < ORDER.length; i++) {
                if (ORDER[i] == kind) targets.add(TARGETS[i]);
            }
            List<FukuwaraiFace.Part> mine = new ArrayList<>();
            for (FukuwaraiFace.Part p : parts) {
                // Parts of a kind beyond its target count are ignored, with the earliest kept, so
                // bestAssignment never runs out of targets.
                if (p.kind() == kind && mine.size() < targets.size()) mine.add(p);
            }
            sum += bestAssignment(mine, targets, 0, new boolean[targets.size()]);
        }
        // Divides by 6 however many parts were placed, so a missing part scores 0: five perfect
        // parts give 5/6, about 0.83.
        return sum / ORDER.length;
    }

    private static float bestAssignment(List<FukuwaraiFace.Part> parts, List<float[]> targets, int i,
            boolean[] used) {
        // Tries every free target for part i, recurses, and returns the highest total. With at
        // most two targets per kind, that is at most two orderings.
        if (i >= parts.size()) return 0f;
        float best = 0f;
        for (int t = 0; t < targets.size(); t++) {
            if (used[t]) continue;
            used[t] = true;
            float s = closeness(parts.get(i), targets.get(t)) + bestAssignment(parts, targets, i + 1, used);
            used[t] = false;
            best = Math.max(best, s);
        }
        return best;
    }

    /** 1 in place and upright, falling to 0 at REACH away; a turned part loses up to half. */
    private static float closeness(FukuwaraiFace.Part p, float[] target) {
        double d = Math.hypot(p.u() - target[0], p.v() - target[1]);
        // Quadratic falloff: d = 9 gives 1 - 0.25 = 0.75, and d of 18 or more gives 0. A 45° turn
        // then keeps 75% of that, about 0.56.
        float pos = (float) Math.max(0.0, 1.0 - (d / REACH) * (d / REACH));
        float turn = Math.min(1f, turnError(p) / 90f);
        return pos * (1f - 0.5f * turn);
    }

    /** How well the part just placed sits on a target of its kind not already taken. */
    public static float beautyOfLatest(List<FukuwaraiFace.Part> parts) {
        if (parts.isEmpty()) return 0f;
        FukuwaraiFace.Part last = parts.get(parts.size() - 1);
        List<float[]> free = new ArrayList<>();
        for (int i = 0; i < ORDER.length; i++) {
            if (ORDER[i] == last.kind()) free.add(TARGETS[i]);
        }
        // Each earlier part of the same kind claims the free target nearest it, but the last free
        // target is never claimed. Example: a first eye at (24, 30) claims (23, 30), so the second
        // eye is scored only against (41, 30).
        for (int i = 0; i < parts.size() - 1 && free.size() > 1; i++) {
            FukuwaraiFace.Part earlier = parts.get(i);
            if (earlier.kind() != last.kind()) continue;
            float[] taken = null;
            double nearest = Double.MAX_VALUE;
            for (float[] t : free) {
                double d = Math.hypot(earlier.u() - t[0], earlier.v() - t[1]);
                if (d < nearest) {
                    nearest = d;
                    taken = t;
                }
            }
            free.remove(taken);
        }
        float best = 0f;
        for (float[] t : free) {
            best = Math.max(best, closeness(last, t));
        }
        return best;
    }

    /** Degrees from upright; brows and eyes count either way up. */
    public static float turnError(FukuwaraiFace.Part part) {
        float e = Math.abs(wrap(part.rot()));
        // Example: a brow at 170° counts as 10° off, while a mouth at 170° stays at 170° and is
        // UPSIDE_DOWN in oddity().
        if (part.kind().symmetric() && e > 90f) e = 180f - e;
        return e;
    }

    /** To [-180, 180). */
    public static float wrap(float deg) {
        if (!Float.isFinite(deg)) return 0f;
        if (deg >= -180f && deg < 180f) return deg;
        // Example: 190 gives 370 % 360 = 10, then -170. -190 gives -10, raised to 350, then 170,
        // and 180 itself maps to -180.
        float r = (deg + 180f) % 360f;
        if (r < 0f) r += 360f;
        return r - 180f;
    }

    /** Where the look ray meets the sheet plane, as {u, v}; a ray that misses gives a point ahead. */
    public static double[] aim(BlockPos table, Direction facing, Vec3 eye, Vec3 look) {
        double planeY = table.getY() + TOP;
        double t;
        // Uses the plane hit only when the ray points down from above the sheet, capped at 16
        // blocks. Otherwise it takes the point 2 blocks along the look, so aiming above the table
        // still gives a position.
        if (look.y < -1.0e-4 && eye.y > planeY) {
            t = Math.min(16.0, (planeY - eye.y) / look.y);
        } else {
            t = 2.0;
        }
        double px = eye.x + look.x * t - (table.getX() + 0.5);
        double pz = eye.z + look.z * t - (table.getZ() + 0.5);
        double yRot = Math.toRadians(facing.toYRot());
        double cos = Math.cos(yRot);
        double sin = Math.sin(yRot);
        // Rotates the world offset back by the facing's yaw, the inverse of the rotation in
        // toWorld(), then scales 0.75 block to 64 units about 32. Example: the table centre gives
        // (32, 32).
        double dx = px * cos + pz * sin;
        double dz = -px * sin + pz * cos;
        double u = (dx / SHEET + 0.5) * 64.0;
        double v = (dz / SHEET + 0.5) * 64.0;
        // Falls back to the sheet centre if the maths yields NaN or infinity.
        if (!Double.isFinite(u) || !Double.isFinite(v)) return new double[] {32.0, 32.0};
        return new double[] {u, v};
    }

    public static Vec3 toWorld(BlockPos table, Direction facing, double u, double v, double lift) {
        double dx = (u / 64.0 - 0.5) * SHEET;
        double dz = (v / 64.0 - 0.5) * SHEET;
        double yRot = Math.toRadians(facing.toYRot());
        double cos = Math.cos(yRot);
        double sin = Math.sin(yRot);
        return new Vec3(table.getX() + 0.5 + dx * cos - dz * sin,
                table.getY() + TOP + lift,
                table.getZ() + 0.5 + dx * sin + dz * cos);
    }

    /**
     * Bounds each axis to -8..72, about 0.94 block in all, so a part can slide a little off the
     * paper but stays on the tabletop.
     */
    public static double[] clampToTable(double u, double v) {
        return new double[] {
                Math.max(TABLE_MIN, Math.min(TABLE_MAX, u)),
                Math.max(TABLE_MIN, Math.min(TABLE_MAX, v))};
    }

    public static boolean onPaper(double u, double v) {
        return u >= 0 && u <= 64 && v >= 0 && v <= 64;
    }

    /** Whether (u, v) lies on the part's turned card, with a margin. */
    public static boolean within(FukuwaraiFace.Part part, double u, double v, double margin) {
        double r = Math.toRadians(part.rot());
        double du = u - part.u();
        double dv = v - part.v();
        // Turns the offset into the card's own frame. Example: a brow at rot 90 with a point 7
        // units to its right gives b = -7, which lies outside its 2.5 half-height unless the
        // margin is at least 4.5.
        double a = du * Math.cos(r) + dv * Math.sin(r);
        double b = -du * Math.sin(r) + dv * Math.cos(r);
        return Math.abs(a) <= part.kind().w / 2.0 + margin && Math.abs(b) <= part.kind().h / 2.0 + margin;
    }

    /** Where a seat on {@code side} sits: on the floor beside the table. */
    public static Vec3 seatPosition(BlockPos table, Direction side) {
        // Sits 0.7 blocks out from the table's centre, just past its 0.5 edge.
        return Vec3.atBottomCenterOf(table).add(side.getStepX() * 0.7, 0.0, side.getStepZ() * 0.7);
    }
}
