// Stand-in for Mojang's GpuBuffer: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

/** A buffer "on the GPU": the stand-in keeps a copy of the bytes and draws nothing from them. */
public class GpuBuffer {
    private final String label;
    private final int usage;
    private final ByteBuffer contents;

    public GpuBuffer(String label, int usage, ByteBuffer contents) {
        this.label = label;
        this.usage = usage;
        this.contents = contents;
    }

    public String label() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public int size() {
        return contents.capacity();
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }
}
