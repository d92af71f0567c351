/*
 * Draws a single title card on the HUD for whichever New Year phase started most recently enough,
 * reading the phase anchors, year and eto index that NewYearClient stores as package-private
 * statics. Each frame, render measures each card's age on ClientClock and picks one card. Each
 * card fades its whole alpha with fade, then staggers its own parts (banner, title, seal,
 * subtitle) on later tick offsets. Text and the seal go through outlined and seal, which push and
 * pop the pose matrix around their own translate and scale.
 */
package com.melrodex.client.newyear;

import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.GuiText;
import com.melrodex.platform.client.GuiLayer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * HUD layer showing the title cards for the eve, the New Year dawn and Koshogatsu.
 */
public final class NewYearTitle implements GuiLayer {
    public static final Identifier ID = MelroDex.id("new_year_title");

    private static final Identifier BANNER = MelroDex.id("textures/gui/new_year/banner.png");
    private static final Identifier EVE_BANNER = MelroDex.id("textures/gui/new_year/eve_banner.png");
    private static final Identifier KOSHO_BANNER = MelroDex.id("textures/gui/new_year/koshogatsu_banner.png");
    /**
     * These are both the drawn size and the texture size passed to blit, so the banners draw one
     * texture pixel per GUI pixel.
     */
    private static final int BANNER_W = 256;
    private static final int BANNER_H = 64;
    /**
     * Card lengths in ticks on ClientClock, counted from each phase's anchor.
     */
    private static final int DAWN_CARD = 220;
    private static final int EVE_CARD = 160;
    private static final int KOSHO_CARD = 200;

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.gui.hud.isHidden()) {
            return;
        }
        double now = ClientClock.now();
        // An anchor that was never set or was cleared is NEGATIVE_INFINITY, so its age is positive
        // infinity and fails the upper bound below, so no card shows.
        double dawnAge = now - NewYearClient.dawnStart;
        double eveAge = now - NewYearClient.eveStart;
        double koshoAge = now - NewYearClient.koshoStart;
        // Only one card draws per frame; if the phases overlap, the dawn wins over the eve, and
        // the eve over Koshogatsu.
        if (dawnAge >= 0 && dawnAge < DAWN_CARD) {
            renderDawn(g, mc.font, (float) dawnAge);
        } else if (eveAge >= 0 && eveAge < EVE_CARD) {
            renderEve(g, mc.font, (float) eveAge);
        } else if (koshoAge >= 0 && koshoAge < KOSHO_CARD) {
            renderKoshogatsu(g, mc.font, (float) koshoAge);
        }
    }

    /** Linear fade in over {@code in} ticks and out over the last {@code out} ticks of {@code total}. */
    private static float fade(float age, float total, float in, float out) {
        // For example, fade(7, 220, 14, 40) is 0.5 * 1 = 0.5, and fade(200, 220, 14, 40) is 1 *
        // 20/40 = 0.5.
        return Mth.clamp(age / in, 0, 1) * Mth.clamp((total - age) / out, 0, 1);
    }

    /** Penner's easeOutBack with a gentler overshoot constant. */
    private static float easeOutBack(float t) {
        t = Mth.clamp(t, 0, 1);
        final float c1 = 1.4F;
        float c3 = c1 + 1;
        // At t = 0 this gives 1 - 2.4 + 1.4 = 0 and at t = 1 it gives 1; in between it rises above
        // 1 once before settling.
        return 1 + c3 * (float) Math.pow(t - 1, 3) + c1 * (float) Math.pow(t - 1, 2);
    }

    /** The dawn card: banner unrolls, title eases from 125% to 100%, seal stamped after it. */
    private void renderDawn(GuiGraphicsExtractor g, Font font, float age) {
        float alpha = fade(age, DAWN_CARD, 14, 40);
        // Below 0.03 nothing is drawn, which also spares the alpha clamp in outlined and seal from
        // raising a near-invisible card to its minimum of 8.
        if (alpha < 0.03F) {
            return;
        }
        int sw = g.guiWidth();
        int cx = sw / 2;
        // The card's top edge sits a seventh of the way down the screen, but never closer than 8
        // pixels to the top.
        int top = Math.max(8, g.guiHeight() / 7);

        // The banner unrolls from the centre over 22 ticks, eased.
        float unroll = smooth(Mth.clamp(age / 22.0F, 0, 1));
        // The banner is always blitted at full width; only the scissor grows. At age 11, unroll is
        // smooth(0.5) = 0.5, so half is 64 and a 128-pixel-wide strip shows.
        int half = Math.round(BANNER_W * 0.5F * unroll);
        int nydTint = ARGB.white(alpha);
        g.enableScissor(cx - half, top, cx + half, top + BANNER_H);
        g.blit(RenderPipelines.GUI_TEXTURED, BANNER, cx - BANNER_W / 2, top,
                0, 0, BANNER_W, BANNER_H, BANNER_W, BANNER_H, nydTint);
        g.disableScissor();

        // The beats cascade: banner, then the title lands (125%->100%), then the seal stamps.
        float textT = (age - 10.0F) / 12.0F;
        if (textT > 0.0F) {
            Component title = Component.translatable("newyear.melrodex.title");
            // The title is fitted to the banner width less 80 pixels, capped at 2.6. For a title
            // 80 pixels wide that gives 176 / 80 = 2.2. The max(1, ...) keeps an empty title from
            // dividing by zero.
            float base = Math.min(2.6F, (BANNER_W - 80) / (float) Math.max(1, font.width(title)));
            // easeOutBack clamps textT, so the scale is 125% of base at first and exactly base
            // from age 22 on. While the ease overshoots past 1, the scale dips briefly below base.
            float scale = base * (1.25F - 0.25F * easeOutBack(textT));   // 125% -> 100%, one overshoot
            float textAlpha = alpha * Mth.clamp(textT * 2.0F, 0, 1);
            // The title is pushed 14 pixels left of centre, leaving room for the seal on its
            // right.
            int titleX = cx - 14;
            outlined(g, font, title, titleX, top + 25, scale, 0xFFE9B8, 0x3A0808, textAlpha);

            // The seal starts at age 24, its alpha is full by age 28, and it settles at 100% scale
            // by age 32.
            float sealT = (age - 24.0F) / 8.0F;
            // The seal's position uses base rather than the animated scale, so the seal stays put
            // while the title shrinks into place.
            int sealX = titleX + Math.round(font.width(title) * base / 2.0F) + 22;
            if (sealT > 0.0F) {
                // The seal falls in from 160% as the title settles: a second beat, not an overshoot.
                seal(g, font, sealX, top + 25, alpha * Mth.clamp(sealT * 2.0F, 0, 1),
                        1.6F - 0.6F * smooth(Mth.clamp(sealT, 0, 1)));
            }
        }
        // The year line and the greeting start at age 30 and reach full alpha at age 44.
        float subT = (age - 30) / 14.0F;
        if (subT > 0.0F) {
            float subAlpha = alpha * Mth.clamp(subT, 0, 1);
            Component eto = Component.translatable("eto.melrodex." + NewYearClient.eto);
            outlined(g, font, Component.translatable("newyear.melrodex.year",
                    NewYearClient.year, eto), cx, top + 47, 1.0F, 0xFFF4DC, 0x3A0808, subAlpha);
            outlined(g, font, Component.translatable("newyear.melrodex.greeting"),
                    cx, top + BANNER_H + 9, 1.0F, 0xFFE9B8, 0x2A1004, subAlpha);
        }
    }

    /** 大晦日: the eve's card. */
    private void renderEve(GuiGraphicsExtractor g, Font font, float age) {
        float alpha = fade(age, EVE_CARD, 18, 40);
        if (alpha < 0.03F) {
            return;
        }
        int cx = g.guiWidth() / 2;
        int top = Math.max(8, g.guiHeight() / 7);

        int nydTint = ARGB.white(alpha * 0.92F);
        g.blit(RenderPipelines.GUI_TEXTURED, EVE_BANNER, cx - BANNER_W / 2, top,
                0, 0, BANNER_W, BANNER_H, BANNER_W, BANNER_H, nydTint);
        outlined(g, font, Component.translatable("newyear.melrodex.eve.title"),
                cx, top + 24, 2.0F, 0xE8ECFF, 0x0A0A24, alpha);
        outlined(g, font, Component.translatable("newyear.melrodex.eve.subtitle"),
                cx, top + 44, 1.0F, 0xC8D0F0, 0x0A0A24, alpha);
    }

    /** Koshogatsu: the banner and its text slide into place together. */
    private void renderKoshogatsu(GuiGraphicsExtractor g, Font font, float age) {
        float alpha = fade(age, KOSHO_CARD, 20, 45);
        if (alpha < 0.03F) {
            return;
        }
        int cx = g.guiWidth() / 2;
        int top = Math.max(8, g.guiHeight() / 7);

        // The banner slides in from 12 pixels to the left over 30 ticks.
        float slide = 1.0F - smooth(Mth.clamp(age / 30.0F, 0, 1));
        int nydTint = ARGB.white(alpha * 0.94F);
        g.blit(RenderPipelines.GUI_TEXTURED, KOSHO_BANNER, cx - BANNER_W / 2 - Math.round(slide * 12),
                top, 0, 0, BANNER_W, BANNER_H, BANNER_W, BANNER_H, nydTint);
        // The text lags the banner: it fades in from age 8 to age 22.
        float textA = alpha * Mth.clamp((age - 8) / 14.0F, 0, 1);
        // The text subtracts the same slide offset as the banner, so both move together.
        int textX = cx + 28 - Math.round(slide * 12);   // riding with the banner they stand beside
        outlined(g, font, Component.translatable("newyear.melrodex.koshogatsu.title"),
                textX, top + 24, 2.0F, 0xF2F4FF, 0x0A1030, textA);
        outlined(g, font, Component.translatable("newyear.melrodex.koshogatsu.subtitle"),
                textX, top + 44, 1.0F, 0xD0D8F4, 0x0A1030, textA);
    }

    /**
     * The red seal: a tilted square with a light border and the year's eto kanji on it.
     */
    private static void seal(GuiGraphicsExtractor g, Font font, int cx, int cy, float alpha, float scale) {
        if (alpha < 0.03F) {
            return;
        }
        // Alpha becomes an 8-bit value clamped to 8..255 and is moved into the top byte, then ORed
        // with each RGB colour. Alpha 0.5 gives 127, or 0x7F000000.
        int alphaBits = Mth.clamp((int) (alpha * 255.0F), 8, 255) << 24;
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        g.pose().scale(scale, scale);
        g.pose().rotate((float) Math.toRadians(-6.0));   // a hand stamped it, not a machine
        g.fill(-12, -12, 12, 12, alphaBits | 0xB0202A);    // cinnabar
        g.fill(-10, -10, 10, 10, alphaBits | 0xC8323C);
        g.outline(-10, -10, 20, 20, alphaBits | 0xF2D6C8);
        // This 1.8 multiplies the seal's own scale, and the kanji is centred horizontally on the
        // seal's origin.
        g.pose().scale(1.8F, 1.8F);
        Component kanji = Component.translatable("eto.melrodex." + NewYearClient.eto + ".kanji");
        GuiText.text(g, font, kanji, -font.width(kanji) / 2, -4, alphaBits | 0xFFF6EE, false);
        g.pose().popMatrix();
    }

    /** Text with an outline, scaled about its own centre. */
    private static void outlined(GuiGraphicsExtractor g, Font font, Component text,
                                 int cx, int cy, float scale, int color, int outline, float alpha) {
        if (alpha < 0.03F) {
            return;
        }
        int alphaBits = Mth.clamp((int) (alpha * 255.0F), 8, 255) << 24;
        // The width is measured on the same visual-order sequence that is drawn, so the centring
        // matches the glyphs on screen.
        FormattedCharSequence seq = text.getVisualOrderText();
        g.pose().pushMatrix();
        // Translating before scaling makes the scale act about (cx, cy), so the text grows and
        // shrinks around its centre.
        g.pose().translate(cx, cy);
        g.pose().scale(scale, scale);
        GuiText.outlined(g, font, seq, -font.width(seq) / 2.0F, -font.lineHeight / 2.0F,
                alphaBits | color, alphaBits | outline);
        g.pose().popMatrix();
    }

    /**
     * A smoothstep curve: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends. It
     * expects t already clamped to 0..1.
     */
    private static float smooth(float t) {
        return t * t * (3.0F - 2.0F * t);
    }
}
