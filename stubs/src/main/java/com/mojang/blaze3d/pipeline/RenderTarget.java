// Stand-in for Minecraft's RenderTarget: written from this mod's calls, not the real class.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderTarget {
    private final GpuTextureView color;
    private final GpuTextureView depth;

    public RenderTarget(String label) {
        this.color = new GpuTextureView(label + " / color");
        // Always made here, while the game's class makes depth only on request.
        this.depth = new GpuTextureView(label + " / depth");
    }

    public GpuTextureView getColorTextureView() {
        return color;
    }

    public GpuTextureView getDepthTextureView() {
        return depth;
    }
}
