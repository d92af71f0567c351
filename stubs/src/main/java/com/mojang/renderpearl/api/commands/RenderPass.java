// Stand-in for Mojang's RenderPass: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/** A pass of draw commands; the stand-in counts the draws and renders nothing. */
public class RenderPass implements AutoCloseable {
    private final String label;
    private CompiledRenderPipeline pipeline;
    private int draws;
    private boolean closed;

    public RenderPass(String label) {
        this.label = label;
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    /**
     * Uniform, vertex-buffer and index-buffer calls are ignored in this stub, so a draw is never
     * checked against what was bound; the game's pass binds each of these for its draws.
     */
    public void setUniform(String name, GpuBufferSlice value) {
    }

    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
    }

    public void setVertexBuffer(int slot, GpuBufferSlice buffer) {
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
    }

    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        if (closed || pipeline == null) throw new IllegalStateException("Draw on a closed pass or without a pipeline: " + label);
        draws++;
    }

    public int draws() {
        return draws;
    }

    @Override
    public void close() {
        closed = true;
    }
}
