// Stand-in for Minecraft's BufferBuilder: written from this mod's calls, not the real class.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

/** Writes the format's elements of each vertex (position, then uv) into its byte buffer. */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder bytes;
    private final VertexFormat format;
    private int vertices;

    /**
     * Topology is ignored; the game's builder keeps its draw mode for the mesh.
     */
    public BufferBuilder(ByteBufferBuilder bytes, PrimitiveTopology topology, VertexFormat format) {
        this.bytes = bytes;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        bytes.putFloat(x);
        bytes.putFloat(y);
        bytes.putFloat(z);
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        if (format.elements().contains("UV0")) {
            bytes.putFloat(u);
            bytes.putFloat(v);
        }
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(bytes.take(), vertices);
    }
}
