// Stand-in for Minecraft's RenderSystem: written from this mod's calls, not the real class.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector4f;

/** The render state holder; a headless device whose buffers and passes draw nothing. */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL = new EnumMap<>(PrimitiveTopology.class);
    private static final Map<RenderPipeline, CompiledRenderPipeline> COMPILED = new HashMap<>();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL.computeIfAbsent(topology, t -> new AutoStorageIndexBuffer());
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return COMPILED.computeIfAbsent(pipeline, CompiledRenderPipeline::new);
    }

    /**
     * Empty here; the game binds its default uniform buffers, such as the projection, to the pass.
     */
    public static void bindDefaultUniforms(RenderPass pass) {
    }

    /** A shared index buffer grown to the largest count asked for. */
    public static final class AutoStorageIndexBuffer {
        private GpuBuffer buffer;
        private int size;

        public GpuBuffer getBuffer(int indexCount) {
            if (buffer == null || indexCount > size) {
                size = indexCount;
                // Only zeros here; the game's version writes the topology's repeating index
                // pattern.
                buffer = DEVICE.createBuffer(() -> "Auto Storage index buffer", 64, ByteBuffer.allocate(indexCount * 4));
            }
            return buffer;
        }

        public VertexFormat.IndexType type() {
            return size > 0xFFFF ? VertexFormat.IndexType.INT : VertexFormat.IndexType.SHORT;
        }
    }

    /** Writes per-draw transform blocks into a fresh slice each time. */
    public static final class DynamicUniforms {
        public GpuBufferSlice writeTransform(Matrix4f modelView, Vector4f colorModulator) {
            ByteBuffer data = ByteBuffer.allocate(80);
            modelView.get(0, data);
            colorModulator.get(64, data);
            // A new buffer per call here; the game writes these blocks into a reused ring buffer.
            return DEVICE.createBuffer(() -> "Dynamic transforms", 128, data).slice();
        }
    }
}
