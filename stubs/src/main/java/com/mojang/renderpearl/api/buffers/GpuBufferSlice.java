// Stand-in for Minecraft's GpuBufferSlice: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.buffers;

public class GpuBufferSlice {
}
