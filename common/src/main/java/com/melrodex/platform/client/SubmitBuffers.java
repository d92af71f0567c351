/*
 * Records vertices per render type in memory and later replays them into the game's submit
 * collector. getBuffer hands out one Recorder per render type. flush snapshots each non-empty
 * Recorder and submits a callback that replays the snapshot into the consumer the collector
 * supplies. Recorders persist across flushes, so whatever is drawn after one flush waits for the
 * next.
 */
package com.melrodex.platform.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Buffers for drawing code written against {@link MultiBufferSource}, in front of the game's
 * {@link SubmitNodeCollector}. Drawing only records vertices here, per render type;
 * {@link #flush()} passes them on to the collector, one custom-geometry submit per render type in
 * first-use order. Callers write vertices already transformed by their own pose, so they are
 * submitted with an identity pose.
 */
public final class SubmitBuffers implements MultiBufferSource {
    private final SubmitNodeCollector collector;
    /**
     * Insertion-ordered so flush submits render types in the order they were first requested;
     * entries are never removed, and an emptied Recorder is reused on the next frame.
     */
    private final Map<RenderType, Recorder> buffers = new LinkedHashMap<>();

    public SubmitBuffers(SubmitNodeCollector collector) {
        this.collector = collector;
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        // Repeated calls for the same render type return the same Recorder, so vertices from
        // several callers accumulate into one batch.
        return buffers.computeIfAbsent(renderType, type -> new Recorder());
    }

    /** The collector behind these buffers, for submits that bypass them (models, items). */
    public SubmitNodeCollector collector() {
        return collector;
    }

    /** Submits everything recorded since the last flush and empties the buffers. */
    public void flush() {
        PoseStack identity = new PoseStack();
        for (Map.Entry<RenderType, Recorder> entry : buffers.entrySet()) {
            Recorder recorder = entry.getValue();
            // Skips render types not drawn since the last flush, so no empty geometry is
            // submitted.
            if (recorder.vertices == 0) {
                continue;
            }
            // The submit callback runs later, so it must own a snapshot; replaying the live
            // Recorder would see vertices written after this flush, or none once it is emptied.
            Recorder batch = recorder.take();
            collector.submitCustomGeometry(identity, entry.getKey(), (pose, consumer) -> batch.replay(consumer));
        }
    }

    /**
     * Records vertices as they are written. Each vertex is STRIDE ints: position, packed colour,
     * uv, overlay, light, normal, line width (floats as raw bits) and a mask of the attributes set.
     */
    private static final class Recorder implements VertexConsumer {
        private static final int X = 0, Y = 1, Z = 2, COLOR = 3, U = 4, V = 5, OVERLAY = 6, LIGHT = 7,
                NX = 8, NY = 9, NZ = 10, WIDTH = 11, MASK = 12, STRIDE = 13;
        private static final int HAS_COLOR = 1, HAS_UV = 2, HAS_OVERLAY = 4, HAS_LIGHT = 8, HAS_NORMAL = 16,
                HAS_WIDTH = 32;

        /**
         * Starts with room for 64 vertices (64 × 13 = 832 ints); the array is kept when the
         * Recorder is emptied, so capacity only grows.
         */
        private int[] data = new int[STRIDE * 64];
        private int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Doubles when the next vertex would not fit: with 64 vertices recorded, the 65th
            // needs 845 ints, more than 832, so the array grows to 1664, room for 128.
            if ((vertices + 1) * STRIDE > data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            int at = vertices++ * STRIDE;
            // Zeroes the slot, mask included, because after take the array still holds the
            // previous batch's ints, and an old mask bit would replay a stale attribute.
            Arrays.fill(data, at, at + STRIDE, 0);
            data[at + X] = Float.floatToRawIntBits(x);
            data[at + Y] = Float.floatToRawIntBits(y);
            data[at + Z] = Float.floatToRawIntBits(z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Packs ARGB into one int, each channel masked to 8 bits: red 255, green 128, blue 0,
            // alpha 255 gives 0xFFFF8000; an out-of-range 256 wraps to 0.
            return set(HAS_COLOR, COLOR, (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            set(HAS_UV, U, Float.floatToRawIntBits(u));
            return set(HAS_UV, V, Float.floatToRawIntBits(v));
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return set(HAS_OVERLAY, OVERLAY, overlay);
        }

        @Override
        public VertexConsumer setLight(int light) {
            return set(HAS_LIGHT, LIGHT, light);
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            set(HAS_NORMAL, NX, Float.floatToRawIntBits(x));
            set(HAS_NORMAL, NY, Float.floatToRawIntBits(y));
            return set(HAS_NORMAL, NZ, Float.floatToRawIntBits(z));
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return set(HAS_WIDTH, WIDTH, Float.floatToRawIntBits(width));
        }

        /**
         * Writes into the most recently started vertex; calling a setter twice keeps the last
         * value.
         */
        private VertexConsumer set(int flag, int field, int value) {
            // Also throws right after take, which resets the count, until the next addVertex.
            if (vertices == 0) {
                throw new IllegalStateException("No vertex started: call addVertex first");
            }
            int at = (vertices - 1) * STRIDE;
            data[at + field] = value;
            data[at + MASK] |= flag;
            return this;
        }

        /** Moves the recorded vertices into a new recorder and empties this one. */
        Recorder take() {
            Recorder batch = new Recorder();
            batch.data = Arrays.copyOf(data, vertices * STRIDE);
            batch.vertices = vertices;
            vertices = 0;
            return batch;
        }

        /** Writes the recorded vertices to {@code out}, each attribute only if it was set. */
        void replay(VertexConsumer out) {
            for (int i = 0; i < vertices; i++) {
                int at = i * STRIDE;
                int mask = data[at + MASK];
                out.addVertex(f(at + X), f(at + Y), f(at + Z));
                if ((mask & HAS_COLOR) != 0) {
                    int argb = data[at + COLOR];
                    // Alpha uses the unsigned shift: for 0xFFFF8000, >>> 24 gives 255, whereas >>
                    // 24 would give -1.
                    out.setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
                }
                // Attributes go out in a fixed order (colour, uv, overlay, light, normal, width),
                // whatever order they were recorded in.
                if ((mask & HAS_UV) != 0) out.setUv(f(at + U), f(at + V));
                if ((mask & HAS_OVERLAY) != 0) out.setOverlay(data[at + OVERLAY]);
                if ((mask & HAS_LIGHT) != 0) out.setLight(data[at + LIGHT]);
                if ((mask & HAS_NORMAL) != 0) out.setNormal(f(at + NX), f(at + NY), f(at + NZ));
                if ((mask & HAS_WIDTH) != 0) out.setLineWidth(f(at + WIDTH));
            }
        }

        private float f(int index) {
            return Float.intBitsToFloat(data[index]);
        }
    }
}
