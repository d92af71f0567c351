/*
 * Simulates a brush laying ink on a float grid ink[], one coverage value per cell, row by row. A
 * stroke runs press, then any number of moveTo or hold calls, then release. moveTo and hold do
 * nothing while the brush is up. Every stroke and every non-blank clear first snapshots the sheet
 * into history, which is what undo restores. writePath drives the same steps from a scripted point
 * list. export turns the grid into bytes. dirty marks changes until clean is called after the
 * sheet is shown. The Random is seeded, so the same seed and call order give the same dry-lane
 * pattern.
 */
package com.melrodex.client.kakizome;

import com.melrodex.kakizome.Calligraphy;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Random;

/**
 * The fude on the hanshi: ink coverage (0 to 1) on the 160 by 240 sheet grid. The brush presses
 * harder when held and lighter when moved fast, so strokes swell and taper; it carries a load of
 * ink that each stamp spends, and a brush running dry leaves the streaks of its bristles (kasure).
 * Every stroke can be undone.
 */
public final class BrushEngine {
    private static final int W = Calligraphy.WIDTH;
    private static final int H = Calligraphy.HEIGHT;
    /** Strokes that can be undone. */
    private static final int UNDO = 16;
    /** Bristle lanes across the brush tip. */
    private static final int LANES = 12;
    /** Footprint radius in cells: the tip alone, plus this much at full pressure. */
    private static final float TIP = 1.0f;
    private static final float BODY = 7.0f;

    private final float[] ink = new float[W * H];
    /**
     * The newest snapshot sits at the head. undo takes from the head, and remember trims from the
     * tail.
     */
    private final Deque<float[]> history = new ArrayDeque<>();
    private final Random random;
    /** How dry each bristle lane runs this stroke: lanes with higher values go dry first. */
    private final float[] dryness = new float[LANES];

    private boolean down;
    private boolean dirty;
    private float x;
    private float y;
    private float pressure;
    /** Ink on the brush, 0 to 1. */
    private float load = 1.0f;
    /** Smoothed speed, in cells per second. */
    private float speed;
    /** Unit direction of travel, for the bristle lanes. */
    private float dirX;
    private float dirY = 1.0f;
    /** Seconds the brush has rested in one spot, for the ink pooling there. */
    private float held;

    public BrushEngine(long seed) {
        this.random = new Random(seed);
    }

    /** Coverage of cell (x, y), 0 outside the sheet. */
    public float value(int x, int y) {
        // Cells outside the sheet read as 0, so callers may sample past the edges without a bounds
        // check.
        return x < 0 || y < 0 || x >= W || y >= H ? 0.0f : ink[y * W + x];
    }

    public float load() {
        return load;
    }

    public float pressure() {
        return pressure;
    }

    public boolean isDown() {
        return down;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** The sheet has been shown as it is now. */
    public void clean() {
        dirty = false;
    }

    /** Whether nothing would survive export. */
    public boolean isBlank() {
        for (float v : ink) {
            // The threshold matches export's rounding: a value under 0.5/255, such as 0.0019 (0.48
            // of a step), rounds to byte 0.
            if (v >= 0.5f / 255.0f) {
                return false;
            }
        }
        return true;
    }

    /** Reloads the brush at the suzuri. */
    public void dip() {
        load = 1.0f;
    }

    /** Touches the brush down: a new stroke, with the entry dab (irikomi). */
    public void press(float px, float py) {
        // The snapshot is taken before the first stamp, so undo brings back the sheet as it was
        // before this stroke.
        remember();
        down = true;
        x = px;
        y = py;
        held = 0.0f;
        speed = 0.0f;
        // The starting pressure of 0.45 gives a radius of 1 + 7 × 0.45 = 4.15 cells for the entry
        // dab.
        pressure = 0.45f;
        for (int i = 0; i < LANES; i++) {
            // Fresh dryness values are drawn for each stroke, so different strokes run dry in
            // different lanes.
            dryness[i] = random.nextFloat();
        }
        stamp(x, y, pressure, 1.0f);
        dirty = true;
    }

    /** Drags the brush to (px, py) over {@code dt} seconds; pressure follows the speed. */
    public void moveTo(float px, float py, float dt) {
        if (!down) {
            return;
        }
        float dx = px - x, dy = py - y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // A move shorter than 0.01 cell is treated as holding still.
        if (dist < 0.01f) {
            hold(dt);
            return;
        }
        // dt is clamped to at least 1 ms so the speed division never divides by zero.
        dt = Math.max(dt, 1.0e-3f);
        // Speed moves 35% of the way toward the instant speed on each move.
        speed += (dist / dt - speed) * 0.35f;
        // Slow strokes press in, fast ones lift to a thin line.
        float target = Math.max(0.2f, Math.min(1.0f, 1.05f - speed / 450.0f));
        // Pressure eases toward the target at a rate of dt × 10; at dt 0.05 it covers half the
        // gap.
        float next = pressure + (target - pressure) * Math.min(1.0f, dt * 10.0f);
        segment(px, py, next);
        held = 0.0f;
    }

    /** The brush rests in place for {@code dt} seconds: it presses in and the ink pools (tome). */
    public void hold(float dt) {
        if (!down) {
            return;
        }
        held += dt;
        speed *= 0.5f;
        // Pressure climbs toward 1 at a rate of dt × 3, while speed halves on every call.
        pressure += (1.0f - pressure) * Math.min(1.0f, dt * 3.0f);
        // Ink keeps soaking outward a little, up to a quarter wider than the brush.
        float spread = 1.0f + Math.min(0.25f, held * 0.15f);
        // The amount is dt × 4, so a short rest adds only a little ink.
        stamp(x, y, pressure * spread, Math.min(1.0f, dt * 4.0f));
        dirty = true;
    }

    /** Lifts the brush. */
    public void release() {
        down = false;
        held = 0.0f;
    }

    /** Takes back the last stroke (or clearing); false when there is nothing to take back. */
    public boolean undo() {
        float[] last = history.pollFirst();
        if (last == null) {
            return false;
        }
        System.arraycopy(last, 0, ink, 0, ink.length);
        // Any stroke in progress ends, so later moves are ignored until the next press.
        down = false;
        dirty = true;
        return true;
    }

    /** A fresh sheet; the old one can still be brought back with undo. */
    public void clear() {
        // A blank sheet is not remembered, so clearing an empty sheet adds no undo step.
        if (!isBlank()) {
            remember();
        }
        Arrays.fill(ink, 0.0f);
        down = false;
        dirty = true;
    }

    /** The sheet as Calligraphy's ink: one coverage byte per cell, row by row. */
    public byte[] export() {
        byte[] out = new byte[W * H];
        for (int i = 0; i < out.length; i++) {
            // Values are clamped and then rounded; 0.5 becomes 128. Above 127 the byte is negative
            // in Java, so 255 reads back as -1 unless masked with 0xFF.
            out[i] = (byte) Math.round(Math.max(0.0f, Math.min(1.0f, ink[i])) * 255.0f);
        }
        return out;
    }

    /**
     * Writes one stroke along a pen path of {x, y} or {x, y, pressure} points, with a freshly
     * dipped brush, as a hand following a model would.
     */
    public void writePath(float[][] stroke) {
        if (stroke == null || stroke.length == 0) {
            return;
        }
        // Dipping before press means every path starts with a full load, and press makes each path
        // one undo step.
        dip();
        press(stroke[0][0], stroke[0][1]);
        if (stroke[0].length > 2) {
            // The first point's pressure replaces 0.45 only after press has already stamped the
            // entry dab at 0.45.
            pressure = stroke[0][2];
        }
        for (int i = 1; i < stroke.length; i++) {
            float[] p = stroke[i];
            // Points without a third value keep the current pressure.
            float next = p.length > 2 ? p[2] : pressure;
            segment(p[0], p[1], next);
        }
        release();
    }

    /** Stamps along the line to (px, py), pressure easing to {@code next}. */
    private void segment(float px, float py, float next) {
        float dx = px - x, dy = py - y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        if (dist > 1.0e-4f) {
            // Turn the bristles gradually toward the new heading.
            dirX = dirX * 0.5f + dx / dist * 0.5f;
            dirY = dirY * 0.5f + dy / dist * 0.5f;
            float n = (float) Math.sqrt(dirX * dirX + dirY * dirY);
            if (n > 1.0e-4f) {
                dirX /= n;
                dirY /= n;
            }
        }
        float start = pressure;
        // Spacing is a quarter of the smaller radius, at least 0.35 cell. For example, going from
        // 0.45 to 1.0 uses a radius of 4.15 and a spacing of about 1.04, so a 10-cell move takes
        // 10 stamps.
        float spacing = Math.max(0.35f, radius(Math.min(start, next)) * 0.25f);
        // At least one step is made, so even a near-zero segment stamps its end point once.
        int steps = Math.max(1, (int) Math.ceil(dist / spacing));
        for (int s = 1; s <= steps; s++) {
            float t = s / (float) steps;
            // s starts at 1 because the start point was already stamped by press or by the
            // previous segment.
            stamp(x + dx * t, y + dy * t, start + (next - start) * t, 1.0f);
        }
        x = px;
        y = py;
        pressure = next;
        dirty = true;
    }

    private static float radius(float p) {
        // Pressure 0 gives the 1-cell tip, and pressure 1 gives 8 cells.
        return TIP + BODY * p;
    }

    /** One press of the brush at (cx, cy); {@code amount} scales the ink laid down. */
    private void stamp(float cx, float cy, float p, float amount) {
        float r = radius(p);
        // Wet ink lays down fully; a drying brush gives less, and some lanes give almost none.
        float flow = Math.min(1.0f, load * 1.6f) * (0.55f + 0.45f * Math.min(1.0f, p)) * amount;
        if (flow <= 0.0f) {
            return;
        }
        // A full, still brush gives a wet value of 2.2, above every dryness value, so no lane is
        // dry. A load of 0.3 at a speed of 90 gives 0.56, so lanes whose dryness is above 0.56
        // skip.
        float wet = load * 2.2f - speed / 900.0f;
        // The stamp's bounding box is clipped to the sheet, so stamps near the edge only touch
        // cells that exist.
        int x0 = Math.max(0, (int) Math.floor(cx - r)), x1 = Math.min(W - 1, (int) Math.ceil(cx + r));
        int y0 = Math.max(0, (int) Math.floor(cy - r)), y1 = Math.min(H - 1, (int) Math.ceil(cy + r));
        for (int py = y0; py <= y1; py++) {
            for (int px = x0; px <= x1; px++) {
                // Distances are measured from cell centres, hence the +0.5.
                float ox = px + 0.5f - cx, oy = py + 0.5f - cy;
                float d = (float) Math.sqrt(ox * ox + oy * oy);
                if (d >= r) {
                    continue;
                }
                // A soft edge of under a cell.
                float a = Math.min(1.0f, (r - d) / 0.8f);
                // Across the heading: which bristle lane paints this cell.
                float across = (ox * -dirY + oy * dirX) / r;
                // A position across the brush from -1 to 1 maps to lanes 0 to LANES-1, with 0
                // landing in lane 6. The clamp catches rounding at the edges.
                int lane = Math.min(LANES - 1, Math.max(0, (int) ((across + 1.0f) * 0.5f * LANES)));
                // A dry lane keeps only 12% of the ink, which leaves the streaks.
                if (dryness[lane] > wet) {
                    a *= 0.12f;
                }
                int i = py * W + px;
                // Each stamp blends toward 1, so coverage never passes 1. For example, 0.5 with a
                // and flow both at 1 becomes 0.5 + 0.5 × 0.6 = 0.8.
                ink[i] += (1.0f - ink[i]) * a * flow * 0.6f;
            }
        }
        // Each press spends ink by the brush's size.
        load = Math.max(0.0f, load - 0.0016f * (r / 5.0f) * amount);
    }

    /** Keeps the sheet for undo, dropping the oldest past the limit. */
    private void remember() {
        // Each snapshot is a full copy of the grid, and at most UNDO (16) of them are kept.
        history.addFirst(ink.clone());
        while (history.size() > UNDO) {
            history.pollLast();
        }
    }
}
