package com.melrodex.platform.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * Text rendering helpers that go through {@code Font#prepareText} and draw the
 * resulting glyphs into the given buffers.
 */
public final class TextDraw {
    private TextDraw() {}

    /**
     * Draws {@code text} through {@code buffers} with the given display mode,
     * background colour and packed light.
     */
    public static void text(Font font, Component text, float x, float y, int color, boolean shadow,
            Matrix4f pose, MultiBufferSource buffers, Font.DisplayMode mode, int background, int light) {
        // The background colour goes into text preparation, and the visitor then draws each
        // prepared glyph with the given mode.
        font.prepareText(text.getVisualOrderText(), x, y, color, shadow, false, background)
                .visit(glyphs(pose, buffers, mode, light));
    }

    /**
     * An 8-direction outline (colour {@code outline}) around {@code text}, then
     * the text itself in {@code color} on top, drawn with polygon offset.
     */
    public static void outlined(Font font, FormattedCharSequence text, float x, float y, int color,
            int outline, Matrix4f pose, MultiBufferSource buffers, int light) {
        font.prepare8xTextOutline(text, x, y, outline)
                .visit(glyphs(pose, buffers, Font.DisplayMode.NORMAL, light));
        // The fill is drawn second and with polygon offset, so it sits on top of the outline
        // glyphs instead of fighting them for depth.
        font.prepareText(text, x, y, color, false, false, 0)
                .visit(glyphs(pose, buffers, Font.DisplayMode.POLYGON_OFFSET, light));
    }

    /**
     * Each pass gets its own visitor, and the mode decides which render type every glyph is drawn
     * with.
     */
    private static Font.GlyphVisitor glyphs(Matrix4f pose, MultiBufferSource buffers,
            Font.DisplayMode mode, int light) {
        return new Font.GlyphVisitor() {
            @Override
            public void acceptRenderable(TextRenderable renderable) {
                // The buffer is fetched per renderable because the render type can differ between
                // glyphs as well as with mode.
                renderable.render(pose, buffers.getBuffer(renderable.renderType(mode)), light, false);
            }
        };
    }
}
