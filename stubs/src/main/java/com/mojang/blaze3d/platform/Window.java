// Stand-in for Minecraft's Window: written from this mod's calls, not the real class.
package com.mojang.blaze3d.platform;

/** A window that is never shown: a framebuffer size and a GUI scale. */
public class Window {
    private int width;
    private int height;
    private int guiScale;

    /**
     * Opens no window here; the game's Window creates a GLFW window.
     */
    public Window(int width, int height, int guiScale) {
        resize(width, height, guiScale);
    }

    public void resize(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
