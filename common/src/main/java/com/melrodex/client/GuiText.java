/*
 * Passes every overload's colour through color() before calling GuiGraphicsExtractor.text, so
 * callers may give a plain RGB value. The five-argument overloads add the drop shadow,
 * centeredText shifts left by half the width, and outlined draws nine shadowless passes inside a
 * pushed pose.
 */
package com.melrodex.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The one path the mod's GUI text takes onto the screen. Colours may come as plain
 * {@code 0xRRGGBB} or with an alpha byte; an alpha below 4 counts as fully opaque, so RGB-only
 * constants stay visible.
 */
public final class GuiText {
    private GuiText() {
    }

    /** Alpha bytes below 4 are read as opaque, as the font does. */
    static int color(int color) {
        // The mask keeps the top six bits, so only alpha values 0 to 3 are forced to opaque. For
        // example, 0x00FF8800 and 0x03FF8800 both become 0xFFFF8800, while 0x80FFFFFF is left
        // alone.
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    public static void text(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color, boolean shadow) {
        g.text(font, text, x, y, color(color), shadow);
    }

    public static void text(GuiGraphicsExtractor g, Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        g.text(font, text, x, y, color(color), shadow);
    }

    public static void text(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color, boolean shadow) {
        g.text(font, text, x, y, color(color), shadow);
    }

    /** With a drop shadow, as plain GUI text has. */
    public static void text(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color) {
        text(g, font, text, x, y, color, true);
    }

    public static void text(GuiGraphicsExtractor g, Font font, FormattedCharSequence text, int x, int y, int color) {
        text(g, font, text, x, y, color, true);
    }

    /** Centred on {@code centerX}, with a drop shadow. */
    public static void centeredText(GuiGraphicsExtractor g, Font font, Component text, int centerX, int y, int color) {
        // Integer halving shifts the text left by the rounded-down half width; a width of 37 moves
        // it 18 pixels.
        text(g, font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /**
     * Text ringed by an outline: the outline colour in the eight directions one pixel out, then the
     * text itself on top. Float positions go through the pose, so sub-pixel placement is kept.
     */
    public static void outlined(GuiGraphicsExtractor g, Font font, FormattedCharSequence text, float x, float y,
                                int color, int outlineColor) {
        // The outline colour is normalised once, before the eight passes that use it.
        int outline = color(outlineColor);
        // The push and pop pair keeps the float translate from leaking into later drawing. The
        // integer offsets dx and dy are relative to the translated origin.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    g.text(font, text, dx, dy, outline, false);
                }
            }
        }
        // The main text is drawn last, so it covers the middle of the outline.
        g.text(font, text, 0, 0, color(color), false);
        g.pose().popMatrix();
    }
}
