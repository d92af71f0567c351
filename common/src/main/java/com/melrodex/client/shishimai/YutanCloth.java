/*
 * Simulates the cloth with position-based Verlet integration: each point keeps its current and
 * previous position, and the difference between them is its velocity. update turns elapsed wall
 * time into fixed steps, interpolates the rim pins across them and calls step. step integrates
 * gravity and a breeze, then alternately re-pins row 0, enforces link lengths and pushes points
 * out of the torso. reset rebuilds a resting shape on the first update or after a jump, and point
 * and normal are read after update.
 */
package com.melrodex.client.shishimai;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The yutan (the lion's cloth) of one wearer, as a Verlet cloth of 8 columns by 10 rows in world
 * space. Row 0 is pinned to the 8 rim pins on the back of the lion head; the rest falls under
 * gravity, keeps its spacing, lies on the wearer's back and never sinks below their feet.
 */
public class YutanCloth {
    public static final int COLS = 8;
    public static final int ROWS = 10;

    /** Fixed simulation step, in seconds. */
    private static final double STEP = 1.0 / 60.0;
    /** At most this many steps per update; a longer gap is dropped rather than caught up. */
    private static final int MAX_STEPS = 5;
    /**
     * Constraint passes per step; more passes make the links stiffer.
     */
    private static final int ITERATIONS = 6;
    private static final double GRAVITY = 9.8;
    /** Velocity kept per step. */
    private static final double DAMPING = 0.985;
    /** Row spacing at scale 1, in blocks (the resting cloth's drop per row). */
    private static final double ROW_DROP = 0.13;
    /** Distance between the end pins at scale 1: the rim arch spans 2 * 6.6 / 16. */
    private static final double RIM_SPAN = 0.825;
    /** The torso in blocks at scale 1: half width, length down from the neck, back and front faces. */
    private static final double TORSO_HALF_WIDTH = 4.6 / 16.0;
    private static final double TORSO_LENGTH = 12.0 / 16.0;
    private static final double TORSO_BACK = 2.6 / 16.0;
    private static final double TORSO_FRONT = 2.0 / 16.0;
    /** How far the hips move back per block down the torso when crouching (sin of the lean). */
    private static final double CROUCH_LEAN = 0.48;
    /** Pins jumping farther than this (a teleport) restart the cloth from rest. */
    private static final double RESET_JUMP = 4.0;

    /** Util.getNanos() time of the last frame that drew this cloth; old cloths are dropped. */
    public long lastSeen;
    /** The last simulated frame in the layer's model space, [row][col]; null until first drawn. */
    public Vector3f[][] model;
    public Vector3f[][] modelNormals;

    /**
     * Current positions, indexed row * COLS + col, so indices 0 to COLS - 1 are the pinned rim.
     */
    private final double[] x = new double[ROWS * COLS];
    private final double[] y = new double[ROWS * COLS];
    private final double[] z = new double[ROWS * COLS];
    /**
     * Positions one step earlier; a point's velocity is x - ox.
     */
    private final double[] ox = new double[ROWS * COLS];
    private final double[] oy = new double[ROWS * COLS];
    private final double[] oz = new double[ROWS * COLS];
    /**
     * Rest distances between neighbouring rim pins, measured at reset; the horizontal links in
     * lower rows use these, widened by a flare.
     */
    private final double[] rowRest = new double[COLS - 1];
    /**
     * Pins from the previous update: the start of each frame's pin interpolation and the reference
     * for spotting a jump.
     */
    private final Vec3[] lastRim = new Vec3[COLS];
    private double scale = 1.0;
    private boolean started;
    private long lastNanos;
    /**
     * Time not yet simulated, carried into the next update.
     */
    private double pending;
    /**
     * Simulated time, which drives the breeze phase.
     */
    private double clock;
    /** Unit direction out of the wearer's back, from the last update. */
    private Vec3 back = new Vec3(0, 0, 1);

    /** The wearer's torso frame: unit axes from the layer pose, and the feet height. */
    public record Body(Vec3 origin, Vec3 right, Vec3 up, Vec3 forward, double y, boolean crouching) {
    }

    /** The resting cloth's sway, in blocks, at {@code row}: nothing at the rim, more further down. */
    public static double restSway(float time, int row) {
        // The amplitude grows linearly with row: 0 at row 0 and 0.012 blocks at row 9.
        return Math.sin(time * 0.07 + row * 0.45) * 0.012 * row / (ROWS - 1.0);
    }

    private static int i(int col, int row) {
        return row * COLS + col;
    }

    /** Steps the cloth to {@code nowNanos}, its top row following the rim pins. */
    public void update(Vec3[] rim, Body body, long nowNanos, boolean paused) {
        Vec3 centre = rim[0].add(rim[COLS - 1]).scale(0.5);
        Vec3 toRim = centre.subtract(body.origin());
        // The rim sits on the back of the head, so it tells which way the back faces.
        this.back = toRim.dot(body.forward()) >= 0 ? body.forward() : body.forward().scale(-1);
        if (!started || rim[0].distanceToSqr(lastRim[0]) > RESET_JUMP * RESET_JUMP) {
            reset(rim, body);
            lastNanos = nowNanos;
            return;
        }
        // Elapsed time is clamped to 0 to 0.25 s, so a clock that goes backward adds nothing.
        double dt = Math.min(0.25, Math.max(0.0, (nowNanos - lastNanos) / 1.0E9));
        lastNanos = nowNanos;
        if (paused) {
            // Frozen in place; only the pins follow, and no speed is built up meanwhile.
            pin(rim);
            // Copying current positions into previous ones zeroes every velocity.
            System.arraycopy(x, 0, ox, 0, x.length);
            System.arraycopy(y, 0, oy, 0, y.length);
            System.arraycopy(z, 0, oz, 0, z.length);
            System.arraycopy(rim, 0, lastRim, 0, COLS);
            return;
        }
        pending += dt;
        // Example: 0.04 s pending gives 2 steps of 1/60 s, with about 0.0067 s carried over.
        int steps = (int) (pending / STEP);
        pending -= steps * STEP;
        if (steps > MAX_STEPS) {
            steps = MAX_STEPS;
            // More than five steps means over 1/12 s is owed; the leftover is discarded rather
            // than run.
            pending = 0;
        }
        Vec3[] from = lastRim.clone();
        for (int s = 1; s <= steps; s++) {
            // Pins move linearly from last frame's rim to this one across the steps, reaching the
            // current rim exactly on the last step.
            double f = s / (double) steps;
            Vec3[] pins = new Vec3[COLS];
            for (int c = 0; c < COLS; c++) {
                pins[c] = from[c].lerp(rim[c], f);
            }
            step(pins, body);
        }
        // With no step this frame, row 0 is still snapped to the rim so it never lags the head.
        if (steps == 0) {
            pin(rim);
        }
        System.arraycopy(rim, 0, lastRim, 0, COLS);
    }

    /** Hangs the cloth at rest from the pins: straight down, flaring and curving off the back. */
    private void reset(Vec3[] rim, Body body) {
        // The scale comes from how far apart the end pins are, and never drops below 0.05.
        scale = Math.max(0.05, rim[0].distanceTo(rim[COLS - 1]) / RIM_SPAN);
        for (int c = 0; c + 1 < COLS; c++) {
            rowRest[c] = rim[c].distanceTo(rim[c + 1]);
        }
        Vec3 centre = rim[0].add(rim[COLS - 1]).scale(0.5);
        for (int r = 0; r < ROWS; r++) {
            // Row r spreads sideways by its pin's sideways offset times 0.25 * r / ROWS, drops
            // ROW_DROP * scale per row and bows out of the back by 0.06 * scale * sqrt(r). Current
            // and previous positions are set equal, so the cloth starts still.
            double flare = 0.25 * r / ROWS;
            for (int c = 0; c < COLS; c++) {
                Vec3 side = rim[c].subtract(centre);
                double across = side.dot(body.right());
                Vec3 p = rim[c].add(0, -ROW_DROP * scale * r, 0)
                        .add(body.right().scale(across * flare))
                        .add(back.scale(0.06 * scale * Math.sqrt(r)));
                int k = i(c, r);
                x[k] = ox[k] = p.x;
                y[k] = oy[k] = Math.max(p.y, body.y() + 0.02);
                z[k] = oz[k] = p.z;
            }
        }
        System.arraycopy(rim, 0, lastRim, 0, COLS);
        pending = 0;
        started = true;
    }

    private void step(Vec3[] pins, Body body) {
        clock += STEP;
        // Gravity as a Verlet displacement, acceleration times step squared: 9.8 / 3600, about
        // 0.0027 blocks.
        double g = GRAVITY * STEP * STEP;
        // A light breeze across the back, swelling and easing.
        double breeze = 0.6 * Math.sin(clock * 1.7) * STEP * STEP;
        // Row 0 is skipped because it is pinned; the breeze scales with row, so the hem moves
        // most.
        for (int r = 1; r < ROWS; r++) {
            double gust = breeze * r / (ROWS - 1.0);
            for (int c = 0; c < COLS; c++) {
                int k = i(c, r);
                double vx = (x[k] - ox[k]) * DAMPING;
                double vy = (y[k] - oy[k]) * DAMPING;
                double vz = (z[k] - oz[k]) * DAMPING;
                ox[k] = x[k];
                oy[k] = y[k];
                oz[k] = z[k];
                x[k] += vx + back.x * gust;
                y[k] += vy - g;
                z[k] += vz + back.z * gust;
            }
        }
        // Pins, links and collision are repeated so each pass partly undoes what the others
        // disturbed; the final pin leaves row 0 exactly on the rim.
        for (int n = 0; n < ITERATIONS; n++) {
            pin(pins);
            for (int r = 0; r < ROWS; r++) {
                double flare = 1.0 + 0.25 * r / ROWS;
                for (int c = 0; c < COLS; c++) {
                    if (r + 1 < ROWS) {
                        // Links from row 0 move only the lower point, so they never drag the pins.
                        link(i(c, r), i(c, r + 1), ROW_DROP * scale, r == 0);
                    }
                    if (c + 1 < COLS && r > 0) {
                        // Horizontal rest lengths grow with row, reaching a flare of 1.225 at row
                        // 9.
                        link(i(c, r), i(c + 1, r), rowRest[c] * flare, false);
                    }
                }
            }
            collide(body);
        }
        pin(pins);
    }

    /** Pulls two points to {@code rest} apart; a pinned first point does not move. */
    private void link(int a, int b, double rest, boolean aPinned) {
        double dx = x[b] - x[a], dy = y[b] - y[a], dz = z[b] - z[a];
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1.0E-9) {
            return;
        }
        // Example: len 0.2 and rest 0.13 give diff 0.35. Unpinned, each end moves 0.035 toward the
        // other; pinned, the lower end moves 0.07. Coincident points are left alone to avoid
        // dividing by zero.
        double diff = (len - rest) / len;
        if (aPinned) {
            x[b] -= dx * diff;
            y[b] -= dy * diff;
            z[b] -= dz * diff;
        } else {
            double h = diff * 0.5;
            x[a] += dx * h;
            y[a] += dy * h;
            z[a] += dz * h;
            x[b] -= dx * h;
            y[b] -= dy * h;
            z[b] -= dz * h;
        }
    }

    private void pin(Vec3[] pins) {
        for (int c = 0; c < COLS; c++) {
            x[c] = pins[c].x;
            y[c] = pins[c].y;
            z[c] = pins[c].z;
        }
    }

    /** Keeps the cloth off the inside of the torso and above the feet. */
    private void collide(Body body) {
        Vec3 o = body.origin();
        // The torso runs from the neck down, whichever way the pose's up axis points.
        Vec3 down = body.up().y <= 0 ? body.up() : body.up().scale(-1);
        double half = TORSO_HALF_WIDTH * scale, length = TORSO_LENGTH * scale;
        double backFace = TORSO_BACK * scale, front = TORSO_FRONT * scale;
        // Starting at COLS skips the pinned rim row.
        for (int k = COLS; k < x.length; k++) {
            double dx = x[k] - o.x, dy = y[k] - o.y, dz = z[k] - o.z;
            // Each point is expressed in the torso frame: distance along the down axis from the
            // origin, across the right axis, and out along back.
            double along = dx * down.x + dy * down.y + dz * down.z;
            double across = dx * body.right().x + dy * body.right().y + dz * body.right().z;
            double out = dx * back.x + dy * back.y + dz * back.z;
            if (along > 0 && along < length && Math.abs(across) < half) {
                // When crouching, the back surface moves out with depth: 0.5 blocks down at scale
                // 1 it sits 0.1625 + 0.24 = 0.4025 out. Points between the front face and that
                // surface are pushed along back onto it.
                double surface = backFace + (body.crouching() ? along * CROUCH_LEAN : 0);
                if (out < surface && out > -front) {
                    double push = surface - out;
                    x[k] += back.x * push;
                    y[k] += back.y * push;
                    z[k] += back.z * push;
                }
            }
            if (y[k] < body.y() + 0.02) {
                y[k] = body.y() + 0.02;
            }
        }
    }

    /** A point of the cloth in world space; col 0..7, row 0 (the rim) to 9. */
    public Vec3 point(int col, int row) {
        int k = i(col, row);
        return new Vec3(x[k], y[k], z[k]);
    }

    /** The unit normal at a point, facing away from the wearer's back. */
    public Vec3 normal(int col, int row) {
        // Neighbour indices are clamped at the grid edges, giving one-sided differences there.
        int l = i(Math.max(0, col - 1), row), r = i(Math.min(COLS - 1, col + 1), row);
        int u = i(col, Math.max(0, row - 1)), d = i(col, Math.min(ROWS - 1, row + 1));
        Vec3 across = new Vec3(x[r] - x[l], y[r] - y[l], z[r] - z[l]);
        Vec3 down = new Vec3(x[d] - x[u], y[d] - y[u], z[d] - z[u]);
        Vec3 n = across.cross(down);
        if (n.lengthSqr() < 1.0E-12) {
            // A collapsed cross product returns back itself.
            return back;
        }
        n = n.normalize();
        return n.dot(back) < 0 ? n.scale(-1) : n;
    }
}
