// Stand-in for Minecraft's ARGB: written from this mod's calls, not the real class.
package net.minecraft.util;

/** Packed 0xAARRGGBB colours. */
public final class ARGB {
    private ARGB() {}

    public static int color(int a, int r, int g, int b) { return (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255; }
    public static int as8BitChannel(float v) { return (int) Math.floor(v * 255.0f); }
    public static int colorFromFloat(float a, float r, float g, float b) {
        return color(as8BitChannel(a), as8BitChannel(r), as8BitChannel(g), as8BitChannel(b));
    }
    public static int white(float alpha) { return as8BitChannel(alpha) << 24 | 0xFFFFFF; }
}
