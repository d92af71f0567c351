// Stand-in for Minecraft's QuadInstance: written from this mod's calls, not the real class.
package com.mojang.blaze3d.vertex;

/** Per-quad colour, light and overlay applied when a baked quad is written. */
public class QuadInstance {
    private int color = 0xFFFFFFFF;
    private int lightCoords;
    private int overlayCoords;

    public void setColor(int argb) {
        this.color = argb;
    }

    public void setLightCoords(int light) {
        this.lightCoords = light;
    }

    public void setOverlayCoords(int overlay) {
        this.overlayCoords = overlay;
    }

    public int color() {
        return color;
    }

    public int lightCoords() {
        return lightCoords;
    }

    public int overlayCoords() {
        return overlayCoords;
    }
}
