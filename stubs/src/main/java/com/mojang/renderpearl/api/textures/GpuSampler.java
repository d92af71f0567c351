// Stand-in for Mojang's GpuSampler: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(boolean linear) {
}
