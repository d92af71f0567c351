// Stand-in for Minecraft's NativeImage: written from this mod's calls, not the real class.
package com.mojang.blaze3d.platform;

/** An RGBA image held in a Java int array (ABGR per pixel, as the game packs it). */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        // Java arrays start zeroed, so calloc is ignored here, while the game leaves memory
        // uninitialised when calloc is false.
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixelABGR(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
    }

    public int getPixel(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
    }

    @Override
    public void close() {
        pixels = null;
    }
}
