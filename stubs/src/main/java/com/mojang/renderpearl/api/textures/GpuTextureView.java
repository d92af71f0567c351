// Stand-in for Mojang's GpuTextureView: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(String label) {
}
