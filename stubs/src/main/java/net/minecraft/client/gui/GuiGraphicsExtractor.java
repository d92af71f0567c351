// Stand-in for Minecraft's GuiGraphicsExtractor: written from this mod's calls, not the real class.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Collects a GUI frame. The stand-in draws nothing; it keeps the text, items and tooltip drawn,
 * with their positions transformed by the pose, so a frame can be read back.
 */
public class GuiGraphicsExtractor {
    private final int guiWidth, guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private List<FormattedCharSequence> tooltip;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        // The rectangle is only kept on a stack; text and items drawn outside it are still
        // recorded, whereas the real class clips them.
        scissors.push(new int[] {x0, y0, x1, y1});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            Vector2f at = pose.transformPosition(x, y, new Vector2f());
            items.add(new DrawnItem(stack.copy(), Math.round(at.x), Math.round(at.y)));
        }
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text.isEmpty()) return;
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        // The font is never used, so a null font is accepted here, unlike the real class, which
        // lays the text out with it.
        texts.add(new DrawnText(text, at.x, at.y, color, shadow));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, Font.plain(text), x, y, color, shadow);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        // Only the lines are kept; the font and mouse position are ignored, so where the real
        // tooltip would sit is not recorded.
        this.tooltip = List.copyOf(lines);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<FormattedCharSequence> seqs = new ArrayList<>();
        for (Component line : lines) seqs.add(line.getVisualOrderText());
        this.tooltip = seqs;
    }

    /** The text drawn so far this frame, in drawing order, at its screen position. */
    public List<DrawnText> texts() {
        return texts;
    }

    public List<DrawnItem> items() {
        return items;
    }

    public List<FormattedCharSequence> tooltip() {
        return tooltip;
    }

    public record DrawnText(String text, float x, float y, int color, boolean shadow) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }
}
