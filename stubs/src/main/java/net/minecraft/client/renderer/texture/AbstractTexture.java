// Stand-in for Minecraft's AbstractTexture: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public abstract class AbstractTexture implements AutoCloseable {
    private final GpuTextureView view = new GpuTextureView(getClass().getSimpleName());
    private final GpuSampler sampler = new GpuSampler(false);
    private boolean closed;

    public GpuTextureView getTextureView() {
        return view;
    }

    public GpuSampler getSampler() {
        return sampler;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Closing only sets a flag here; Minecraft's close also frees the GPU texture.
        closed = true;
    }
}
