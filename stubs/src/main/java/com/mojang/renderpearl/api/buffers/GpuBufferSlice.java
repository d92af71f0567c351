// Stand-in for Mojang's GpuBufferSlice: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, int offset, int length) {
}
