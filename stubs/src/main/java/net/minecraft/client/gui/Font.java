// Stand-in for Minecraft's Font: written from this mod's calls, not the real class.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * A fixed-pitch stand-in font: every glyph is 6 pixels wide (a space 4), lines are 9 high.
 * Prepared text yields one renderable per glyph that draws nothing.
 */
public class Font {
    public final int lineHeight = 9;
    private static final Identifier GLYPHS = Identifier.withDefaultNamespace("font/default");

    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    private static int advance(int codePoint) {
        return codePoint == ' ' ? 4 : 6;
    }

    public int width(String text) {
        return text.codePoints().map(Font::advance).sum();
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** Breaks the text into lines of at most maxWidth, at spaces where it can. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            int w = 0, lastSpace = -1;
            for (int i = 0; i < paragraph.length(); ) {
                int cp = paragraph.codePointAt(i);
                int a = advance(cp);
                if (w + a > maxWidth && line.length() > 0) {
                    String rest;
                    if (lastSpace > 0) {
                        rest = line.substring(lastSpace + 1);
                        line.setLength(lastSpace);
                    } else {
                        rest = "";
                    }
                    // Each line is rebuilt as a plain literal, so styles are lost, whereas
                    // Minecraft's split keeps the formatting of each piece.
                    lines.add(Component.literal(line.toString()).getVisualOrderText());
                    line = new StringBuilder(rest);
                    w = width(rest);
                    lastSpace = -1;
                }
                if (cp == ' ') lastSpace = line.length();
                line.appendCodePoint(cp);
                w += a;
                i += Character.charCount(cp);
            }
            lines.add(Component.literal(line.toString()).getVisualOrderText());
        }
        return lines;
    }

    public PreparedText prepareText(FormattedCharSequence text, float x, float y, int color, boolean dropShadow,
                                    boolean includeEmpty, int backgroundColor) {
        // The drop shadow, includeEmpty and background colour are ignored here, unlike Minecraft,
        // where they change what is drawn.
        return new PreparedText(plain(text), x, y, color);
    }

    public PreparedText prepare8xTextOutline(FormattedCharSequence text, float x, float y, int outlineColor) {
        // No outline is laid out: the text is prepared as plain glyphs with the outline colour as
        // its colour.
        return new PreparedText(plain(text), x, y, outlineColor);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    public interface GlyphVisitor {
        default void acceptRenderable(TextRenderable renderable) {
        }
    }

    /** Laid-out text: one glyph per code point, placed along the line. */
    public final class PreparedText {
        private final String text;
        private final float x, y;
        private final int color;

        PreparedText(String text, float x, float y, int color) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.color = color;
        }

        public void visit(GlyphVisitor visitor) {
            float pen = x;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                visitor.acceptRenderable(new Glyph(cp, pen, y, color));
                pen += advance(cp);
                i += Character.charCount(cp);
            }
        }
    }

    private record Glyph(int codePoint, float x, float y, int color) implements TextRenderable {
        @Override
        public RenderType renderType(DisplayMode mode) {
            return RenderTypes.text(GLYPHS);
        }

        @Override
        public void render(Matrix4f pose, VertexConsumer consumer, int light, boolean flat) {
        }
    }
}
