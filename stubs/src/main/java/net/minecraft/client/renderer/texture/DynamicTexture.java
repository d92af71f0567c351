// Stand-in for Minecraft's DynamicTexture: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** A texture made from an image in memory; upload counts the uploads. */
public class DynamicTexture extends AbstractTexture {
    private final String label;
    private NativeImage pixels;
    private int uploads;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label.get();
        this.pixels = image;
        upload();
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        // Only counts here; Minecraft writes pixels to the GPU and merely logs a warning when
        // disposed.
        if (pixels == null) throw new IllegalStateException("Trying to upload disposed texture " + label);
        uploads++;
    }

    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
