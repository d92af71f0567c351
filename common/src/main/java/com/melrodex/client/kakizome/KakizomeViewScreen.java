/*
 * Shows one calligraphy scroll full-screen: a darkened felt backdrop, the scroll scaled to fit and
 * framed by a mounting board and roller bars, with author and year below and an optional banner
 * above. The scroll texture is fetched from KakizomeTextures every frame, so it may show blank
 * paper until the cache has built it. Any click closes the screen, and the game does not pause
 * behind it.
 */
package com.melrodex.client.kakizome;

import com.melrodex.MelroDex;
import com.melrodex.client.GuiText;
import com.melrodex.kakizome.Calligraphy;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Full-screen view of a kakizome scroll; any click closes it. */
public class KakizomeViewScreen extends Screen {
    private static final Identifier FELT = MelroDex.id("textures/gui/kakizome/felt.png");

    private final Calligraphy calligraphy;

    public KakizomeViewScreen(Calligraphy calligraphy) {
        super(Component.translatable("kakizome.melrodex.title"));
        this.calligraphy = calligraphy;
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.blit(RenderPipelines.GUI_TEXTURED, FELT, 0, 0, 0f, 0f, this.width, this.height, 64, 64);
        // The translucent black (alpha 0x55) dims the felt so the scroll stands out.
        g.fill(0, 0, this.width, this.height, 0x55000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // Scroll ratio is 2:3, hence 160x240
        float scale = Math.min((this.height - 64) / (float) Calligraphy.HEIGHT, (this.width - 60) / (float) Calligraphy.WIDTH);
        // The smaller of the two ratios fits the paper in both directions, leaving 64 px of
        // vertical and 60 px of horizontal margin; for example, a 427x240 screen and a 160x240
        // scroll give min(0.733, 2.29) = 0.733, so the paper is 117x176.
        int w = Math.round(Calligraphy.WIDTH * scale);
        int h = Math.round(Calligraphy.HEIGHT * scale);
        int x = (this.width - w) / 2;
        // Raised by 10 so the two text lines at h+24 and h+35 below the rollers still fit on
        // screen.
        int y = (this.height - h) / 2 - 10;

        // Mounting board, then the paper.
        g.fill(x - 9, y - 12, x + w + 9, y + h + 14, 0xFF5A1A22);
        g.fill(x - 7, y - 10, x + w + 7, y + h + 12, 0xFF7A2A30);
        g.outline(x - 5, y - 8, w + 10, h + 18, 0xFFD4A93C);

        // Roller bars and their end caps.
        g.fill(x - 14, y - 16, x + w + 14, y - 11, 0xFF3A2416);
        g.fill(x - 16, y + h + 13, x + w + 16, y + h + 19, 0xFF3A2416);
        g.fill(x - 18, y + h + 13, x - 14, y + h + 19, 0xFF1A1012);
        g.fill(x + w + 14, y + h + 13, x + w + 18, y + h + 19, 0xFF1A1012);

        // The whole WIDTH x HEIGHT texture is stretched into w x h.
        g.blit(RenderPipelines.GUI_TEXTURED, KakizomeTextures.get(calligraphy), x, y, 0f, 0f, w, h, Calligraphy.WIDTH, Calligraphy.HEIGHT, Calligraphy.WIDTH, Calligraphy.HEIGHT);

        Component by = Component.translatable("tooltip.melrodex.kakizome.by", calligraphy.author());
        Component year = Component.translatable("tooltip.melrodex.kakizome.year", calligraphy.year(),
                Component.translatable("eto.melrodex." + calligraphy.eto()));
        GuiText.centeredText(g, this.font, by, this.width / 2, y + h + 24, 0xF0E6D2);
        GuiText.centeredText(g, this.font, year, this.width / 2, y + h + 35, 0xB0A898);

        // The banner sits at y-26, above the top roller bar that starts at y-16.
        if (calligraphy.first()) {
            GuiText.centeredText(g, this.font, Component.translatable("tooltip.melrodex.kakizome.first").withStyle(ChatFormatting.GOLD), this.width / 2, y - 26, 0xFFD27A);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Every button closes the screen, and returning true consumes the click.
        onClose();
        return true;
    }

    public boolean isPauseScreen() {
        return false;
    }
}
