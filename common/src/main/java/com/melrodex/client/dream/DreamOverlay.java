/*
 * Plays a server-chosen dream as a full-screen animation over the game. onPayload stores the dream
 * kind, its start time on ClientClock and the abort state in static fields, and render reads them
 * every frame to derive one elapsed time t. From t, render fires one-shot sounds through cue/at,
 * draws the stage in a 384×216 canvas scaled to cover the screen, and then draws captions in
 * screen space. render drops the dream (sets it to null) once t reaches the dream's length, once
 * an abort fade ends, when there is no level, or when t falls more than 5 units below zero.
 */
package com.melrodex.client.dream;

import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.GuiText;
import com.melrodex.dream.Dream;
import com.melrodex.network.DreamPayload;
import com.melrodex.platform.client.GuiLayer;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.animal.feline.CatSoundVariant;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;

/**
 * Full-screen overlay that plays the dream sent by the server: a painted 384×216 canvas scaled to cover the screen,
 * animated from one clock t, with captions and sound cues on top. Fades through white at the end and fades out
 * when the server aborts the dream.
 */
public final class DreamOverlay implements GuiLayer {

    public static final Identifier ID = MelroDex.id("dream");

    /**
     * Canvas size in canvas units; every stage draw position and size below is in these units, and
     * render maps them to the screen.
     */
    private static final int W = 384;
    private static final int H = 216;
    private static Identifier tex(String name) { return MelroDex.id("textures/gui/dream/" + name + ".png"); }
    private static final Identifier SKY = tex("sky");
    private static final Identifier NIGHT = tex("night");
    private static final Identifier CLOUDS = tex("clouds");
    private static final Identifier FUJI = tex("fuji");
    private static final Identifier SUN = tex("sun");
    private static final Identifier HAWK = tex("hawk");
    private static final Identifier NASU = tex("nasu");
    private static final Identifier MOCHI = tex("mochi");
    private static final Identifier USU = tex("usu");
    private static final Identifier NEKO = tex("neko");
    private static final Identifier SHIP = tex("ship");
    private static final Identifier FRAME = tex("frame");

    /**
     * Shared playback state: a null dream means nothing is playing, and render checks it before
     * reading any other field.
     */
    private static Dream dream;
    private static boolean ship;
    /**
     * Until the first payload this is negative infinity, but render never computes t then because
     * dream is still null.
     */
    private static double start = Double.NEGATIVE_INFINITY;
    /**
     * Positive infinity means "not aborted"; onPayload and render both test for that exact value.
     */
    private static double abortAt = Double.POSITIVE_INFINITY;
    /**
     * Bitmask of sounds already played for this dream: bit 0 is the theme and bit n is the at()
     * cue with id n. It is reset on each new dream.
     */
    private static int cues;
    /**
     * Held so that an abort or clear can stop the theme that cue() started.
     */
    private static SoundInstance music;

    /** Handles an incoming payload: starts a new dream, or begins fading out the current one on abort. */
    public static void onPayload(DreamPayload payload) {
        // An abort only acts while a dream plays and no abort is already running, so repeated
        // aborts do not restart the 12-unit fade. The music stops at once while the picture fades.
        if (payload.abort()) {
            if (dream != null && abortAt == Double.POSITIVE_INFINITY) {
                abortAt = ClientClock.now();
                if (music != null) Minecraft.getInstance().getSoundManager().stop(music);
            }
            return;
        }
        // A new dream takes over immediately; resetting start and cues makes t restart at 0 and
        // lets every sound fire again.
        dream = Dream.byId(payload.dream());
        ship = payload.takarabune();
        start = ClientClock.now();
        abortAt = Double.POSITIVE_INFINITY;
        cues = 0;
    }

    public static boolean playing() { return dream != null; }

    /** Stops the current dream and its music. */
    public static void clear() {
        // start and abortAt are left as they are; the next payload overwrites them.
        dream = null;
        if (music != null) Minecraft.getInstance().getSoundManager().stop(music);
        music = null;
    }

    /** Total length by dream. */
    static int length(Dream kind) {
        // Lengths are in ClientClock units and include the final 20-unit white fade; for example,
        // FALL shows its scene for 130 units and then white.
        return switch (kind) {
            case TRIPLE -> 310;
            case FALL -> 150;
            default -> 180;
        };
    }

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        if (dream == null) return;
        Minecraft mc = Minecraft.getInstance();
        // No world: drop the dream.
        if (mc.level == null) { dream = null; return; }
        double now = ClientClock.now();
        float t = (float) (now - start);
        int len = length(dream);
        // Stays 1 until an abort, then drops linearly to 0 over 12 units; 6 units after the abort
        // it is 0.5.
        float abortFade = abortAt == Double.POSITIVE_INFINITY ? 1f
            : 1f - Mth.clamp((float) (now - abortAt) / 12f, 0f, 1f);
        // Besides the normal end and a finished abort fade, t below -5 means now has fallen more
        // than 5 units behind start, and the dream is dropped too.
        if (t >= len || abortFade <= 0f || t < -5f) { dream = null; return; }
        // Sounds are triggered before drawing and use the same t, so each cue lines up with the
        // frame whose animation it belongs to.
        cue(mc, t);

        int sw = g.guiWidth();
        int sh = g.guiHeight();
        // Cover scaling: the larger ratio fills both axes, and the centred overflow is cropped.
        // For a 640×270 GUI, scale = max(1.667, 1.25) = 1.667, the canvas is 360 high and oy =
        // (270 − 360) / 2 = −45.
        float scale = Math.max(sw / (float) W, sh / (float) H);
        float ox = (sw - W * scale) / 2f;
        float oy = (sh - H * scale) / 2f;

        // For TRIPLE (len 310), whiteIn rises from 0 at t=270 to 1 at t=290. From 290 showDream is
        // false and whiteOut falls from 1 to 0 by 310, so the screen passes through full white.
        float in = Mth.clamp(t / 20f, 0f, 1f);
        float whiteIn = Mth.clamp((t - (len - 40)) / 20f, 0f, 1f);
        float whiteOut = Mth.clamp((len - t) / 20f, 0f, 1f);
        boolean showDream = t < len - 20;
        float alpha = in * abortFade;

        // Colour of the white fade: pure white for FALL, a warm cream for all others.
        int white = dream == Dream.FALL ? 0xFFFFFF : 0xFFF6E2;
        if (showDream) {
            // A black backdrop whose opacity follows abortFade, so the game shows through as an
            // abort fades.
            g.fill(0, 0, sw, sh, Mth.clamp((int) (abortFade * 255), 0, 255) << 24);
            g.pose().pushMatrix();
            g.pose().translate(ox, oy);
            g.pose().scale(scale, scale);       // all draw coordinates below are in 384×216 canvas units.
            drawStage(g, t, len, alpha);
            blit(g, FRAME, 0, 0, W, H, 0, 0, W, H, W, H, alpha);
            g.pose().popMatrix();
            drawCaptions(g, mc.font, t, len, alpha, ox, oy, scale);
            // Drawn after the captions so the white fade covers them too.
            if (whiteIn > 0) g.fill(0, 0, sw, sh, Mth.clamp((int) (whiteIn * 255 * abortFade), 0, 255) << 24 | white);
        } else {
            g.fill(0, 0, sw, sh, Mth.clamp((int) (whiteOut * 255 * abortFade), 0, 255) << 24 | white);
        }
    }

    /**
     * Draws back to front: sky, the dream's subject, clouds, then ship and confetti. Passing t
     * minus an offset gives an object its own local clock, so the hawk's local 0 is t=88 in
     * TRIPLE.
     */
    private static void drawStage(GuiGraphicsExtractor g, float t, int len, float alpha) {
        if (dream == Dream.FALL) { drawFall(g, t, alpha); return; }
        boolean night = dream == Dream.NEKO || dream == Dream.MOCHI;
        drawSky(g, t, alpha, night);

        switch (dream) {
            case TRIPLE -> {
                drawFuji(g, t, 8f, alpha, true);
                drawHawk(g, t - 88, alpha);
                drawNasu(g, t - 158, alpha, 262f, 158f);
            }
            case FUJI -> drawFuji(g, t, 8f, alpha, true);
            // Passing t=1000 with no delay makes rise clamp to 1, so Fuji sits fully risen and
            // unmoving, with no sun, as a 45%-opacity backdrop.
            case TAKA -> { drawFuji(g, 1000f, 0f, alpha * 0.45f, false); drawHawk(g, t - 18, alpha); }
            case NASU -> { drawFuji(g, 1000f, 0f, alpha * 0.45f, false); drawNasu(g, t - 22, alpha, 192f, 150f); }
            case MOCHI -> drawMochi(g, t, alpha);
            case NEKO -> drawNeko(g, t, alpha);
            default -> { }
        }
        drawClouds(g, t, alpha, dream.lucky);
        // The ship's local clock runs from len−150 to len; for a 180-length dream it enters at
        // t=30.
        if (ship && dream.lucky) drawShip(g, t - (len - 150), alpha);
        if (dream == Dream.TRIPLE) drawConfetti(g, t - 212, alpha);
    }

    /** Day or night sky with twinkling stars at fixed seeded positions. */
    private static void drawSky(GuiGraphicsExtractor g, float t, float alpha, boolean night) {
        // Seed 77 is recreated every frame, so the 26 stars keep the same positions and twinkle
        // speeds. Each star draws x, y and speed in that order.
        blit(g, night ? NIGHT : SKY, 0, 0, W, H, 0, 0, W, H, W, H, alpha);
        RandomSource rnd = RandomSource.create(77L);
        for (int i = 0; i < 26; i++) {
            float x = rnd.nextFloat() * W;
            float y = rnd.nextFloat() * H * (night ? 0.7f : 0.42f);
            // tw swings between 0 and 1, and stars whose alpha falls to 8 or below are skipped
            // that frame.
            float tw = 0.5f + 0.5f * Mth.sin(t * (0.06f + rnd.nextFloat() * 0.08f) + i * 1.7f);
            int a = (int) (alpha * tw * 200);
            if (a > 8) g.fill((int) x, (int) y, (int) x + 1, (int) y + 1, a << 24 | 0xFFF8E8);
        }
    }

    /** Scrolling cloud bands; the upper, golden band only for lucky dreams. */
    private static void drawClouds(GuiGraphicsExtractor g, float t, float alpha, boolean gold) {
        // The texture is 384×96 with two 48-row bands. u1 scrolls the upper band right at 0.35
        // units per tick of t, and u2 scrolls the lower band the other way at 0.6.
        float u1 = Mth.positiveModulo(t * 0.35f, W);
        float u2 = Mth.positiveModulo(t * -0.6f, W);
        if (gold) blit(g, CLOUDS, 0, 120, W, 48, u1, 0, W, 48, W, 96, alpha * 0.85f);
        blit(g, CLOUDS, 0, 172, W, 48, u2, 48, W, 48, W, 96, alpha);
    }

    /** The peak rises into place, optionally with a sun climbing behind it. */
    private static void drawFuji(GuiGraphicsExtractor g, float t, float delay, float alpha, boolean sun) {
        // Rise eases from 0 to 1 over 55 units after the delay. Opacity uses rise × 1.6, so it is
        // full once rise reaches 0.625.
        float rise = easeOutCubic(Mth.clamp((t - delay) / 55f, 0f, 1f));
        if (sun) {
            // The sun starts 18 units after the peak and takes 90 units. At s=0.5, sy = 55 and
            // glow = 0.75; the 60-unit sprite spans x 162 to 222, centred on the canvas.
            float s = easeOutCubic(Mth.clamp((t - delay - 18f) / 90f, 0f, 1f));
            // The sun moves up and brightens as it rises.
            float sy = 78f - s * 46f;
            float glow = 0.5f + 0.5f * s;
            blit(g, SUN, 162f, sy - 30f, 60f, 60f, 0, 0, 96, 96, 96, 96, alpha * glow);
        }
        float y = 52f * (1f - rise);  // starts 52 units below its final pose.
        blit(g, FUJI, 0, y, W, H, 0, 0, W, H, W, H, alpha * Mth.clamp(rise * 1.6f, 0f, 1f));
    }

    /** Hawk crosses left to right: flapping for the first 64 ticks, then gliding; golden trail behind. */
    private static void drawHawk(GuiGraphicsExtractor g, float t, float alpha) {
        // Visible only for local t in [0, 120]. x moves linearly from −90 to W+90 = 474, so u=0.5
        // puts it at 192, mid-canvas.
        if (t < 0f || t > 120f) return;
        float u = t / 120f;
        float x = -90f + u * (W + 180f);
        float y = 66f + 16f * Mth.sin(u * (float) Math.PI * 1.4f) - 18f * u;
        float beat = t % 16f;
        // A 16-unit flap cycle uses frames 0, 1 and 2 for 5, 5 and 6 units. After t=64 it holds
        // frame 1 to glide. The sheet is 384 wide, with three 128-unit frames.
        int frame = t < 64f ? (beat < 5f ? 0 : beat < 10f ? 1 : 2) : 1;
        // Replays the same path formula at up to 13 earlier times, 2.2 units apart, offset by 10
        // units, fading with age. It stops where the path began.
        for (int i = 1; i < 14; i++) {        // golden trail along the past path.
            float tt = t - i * 2.2f;
            if (tt < 0f) break;
            float uu = tt / 120f;
            float tx = -90f + uu * (W + 180f) + 10f;
            float ty = 66f + 16f * Mth.sin(uu * (float) Math.PI * 1.4f) - 18f * uu + 10f;
            int a = (int) (alpha * (1f - i / 14f) * 190);
            if (a > 6) g.fill((int) tx, (int) ty, (int) tx + 2, (int) ty + 1, a << 24 | 0xFFD86A);
        }
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        // The tilt oscillates between −12° and 0°.
        g.pose().rotate((float) Math.toRadians(-6f + 6f * Mth.sin(t * 0.07f)));
        blit(g, HAWK, -64, -32, 128, 64, frame * 128, 0, 128, 64, 384, 64, alpha);
        g.pose().popMatrix();
    }

    /** Squash-and-stretch eggplant: fall → high arc → small re-bounce → wobble settling. */
    private static void drawNasu(GuiGraphicsExtractor g, float t, float alpha, float cx, float rest) {
        // Not drawn before local time 0. The phases are a 14-unit drop, two bounces of 16 and 10
        // units, then a wobble from b = 26 onward.
        if (t < 0f) return;
        float y;
        float sx = 1f;
        float sy = 1f;
        float fall = 14f;
        if (t < fall) {
            float u = t / fall;
            // Quadratic drop from y=−60 to rest; with rest 158 and u=0.5, y = −60 + 218 × 0.25 =
            // −5.5.
            y = -60f + (rest + 60f) * u * u;   // accelerate in from outside the canvas top.
            sy = 1f + 0.25f * u;               // stretch as it gains speed.
            sx = 1f / sy;
        } else {
            float b = t - fall;
            float[] dur = { 16f, 10f };        // big arc, small re-bounce.
            float[] height = { 34f, 12f };
            float acc = 0f;
            y = rest;
            boolean done = true;
            for (int i = 0; i < dur.length; i++) {
                // Finds the bounce that contains b. The parabola 4h·u(1−u) peaks at height h when
                // u=0.5, which is 34 units above rest for the first arc.
                if (b < acc + dur[i]) {
                    float u = (b - acc) / dur[i];
                    y = rest - 4f * height[i] * u * (1f - u);
                    done = false;
                    // Within 12% of either end of an arc, land ramps toward 1 at contact and
                    // squashes sy to 0.72, and sx = 1/sy keeps area. At u=0.06, land = 0.5 and sy
                    // ≈ 0.913.
                    float land = Math.min(u, 1f - u) < 0.12f ? (0.12f - Math.min(u, 1f - u)) / 0.12f : 0f;
                    sy = 1f - 0.28f * land + 0.12f * (1f - land) * (u < 0.5f ? (1f - u * 2f) : 0f);  // stretch up going
                    sx = 1f / sy;                                                                    // into the arc.
                    break;
                }
                acc += dur[i];
            }
            if (done) {
                // After both bounces, a sine damped by e^(−settle/8) wobbles sx and sy in opposite
                // directions by up to 8%.
                float settle = b - acc;
                float wob = (float) Math.exp(-settle / 8f) * Mth.sin(settle * 0.9f);
                sy = 1f + 0.08f * wob;
                sx = 1f - 0.08f * wob;
            }
        }
        g.pose().pushMatrix();
        g.pose().translate(cx, y);
        g.pose().scale(sx, sy);
        g.pose().rotate((float) Math.toRadians(-12));
        // The sprite spans y −66 to 6, so it sits mostly above the translated point, and scaling
        // happens about that point.
        blit(g, NASU, -36, -66, 72, 72, 0, 0, 96, 96, 96, 96, alpha);
        g.pose().popMatrix();
    }

    /** Mochi on the usu, squashing on every pound beat. */
    private static void drawMochi(GuiGraphicsExtractor g, float t, float alpha) {
        // Fraction of an 18-unit pound cycle. Squash falls from 1 to 0 over the first 3.6 units,
        // so at impact sx=1.4 and sy=0.68. The period matches the USU_POUND cues at 1 + 18i in
        // cue().
        float beat = t % 18f / 18f;
        float squash = beat < 0.2f ? 1f - beat / 0.2f : 0f;   // recoil right after impact.
        float sy = 1f - 0.32f * squash;
        float sx = 1f + 0.4f * squash;
        blit(g, USU, 128, 108, 128, 96, 0, 0, 128, 96, 128, 96, alpha);
        g.pose().pushMatrix();    // squash about the mochi's bottom-centre.
        g.pose().translate(192, 120);
        g.pose().scale(sx, sy);
        blit(g, MOCHI, -50, -64, 100, 64, 0, 0, 128, 82, 128, 82, alpha);
        g.pose().popMatrix();
    }

    /** Neko idle breathing. Z wisps are drawn by drawCaptions. */
    private static void drawNeko(GuiGraphicsExtractor g, float t, float alpha) {
        // Vertical scale breathes between 0.975 and 1.025 about y=178. The sprite lies above that
        // point, so it grows upward from its base.
        float breathe = 1f + 0.025f * Mth.sin(t * 0.12f);
        g.pose().pushMatrix();
        g.pose().translate(192, 178);
        g.pose().scale(1f, breathe);
        blit(g, NEKO, -100, -140, 200, 140, 0, 0, 200, 140, 200, 140, alpha);
        g.pose().popMatrix();
    }

    /** 宝船 sweeps in from the right with a gentle bob and sway. */
    private static void drawShip(GuiGraphicsExtractor g, float t, float alpha) {
        // Local time [0, 150] carries x from W+60 = 444 to −160, so the ship enters and leaves
        // off-canvas.
        if (t < 0f || t > 150f) return;
        float u = t / 150f;
        float x = W + 60f - u * (W + 220f);
        float y = 150f + 3f * Mth.sin(t * 0.15f);
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().rotate((float) Math.toRadians(2.5f * Mth.sin(t * 0.11f)));
        blit(g, SHIP, -64, -64, 128, 86, 0, 0, 192, 128, 192, 128, alpha);
        g.pose().popMatrix();
    }

    /** Confetti: 70 flecks falling with a sideways sway. */
    private static void drawConfetti(GuiGraphicsExtractor g, float t, float alpha) {
        if (t < 0f) return;
        // Seed 5 is recreated every frame so each fleck keeps its x, speed, phase and start delay.
        // Each fleck draws four values per frame in a fixed order.
        RandomSource rnd = RandomSource.create(5L);
        for (int i = 0; i < 70; i++) {
            float x0 = rnd.nextFloat() * W;
            float speed = 0.6f + rnd.nextFloat() * 0.9f;
            float phase = rnd.nextFloat() * 6.28f;
            // Each fleck starts falling after a delay of up to 20 units, at 0.6 to 1.5 units per
            // unit of t. It is skipped above −10 or below the canvas, so late flecks drop out.
            float y = -10f + (t - rnd.nextFloat() * 20f) * speed;
            if (y < -10f || y > H) continue;
            float x = x0 + Mth.sin(t * 0.08f + phase) * 8f;
            // Every third fleck (i divisible by 3) is pink; the rest are gold.
            int col = i % 3 == 0 ? 0xF7A8B4 : 0xF2C94C;
            int a = (int) (alpha * 230);
            g.fill((int) x, (int) y, (int) x + 2, (int) y + 2, a << 24 | col);
        }
    }

    /** Falling dream: night sky, speeding cloud bands and wind streaks, then a darkening. */
    private static void drawFall(GuiGraphicsExtractor g, float t, float alpha) {
        blit(g, NIGHT, 0, 0, W, H, 0, 0, W, H, W, H, alpha);
        // Fall speed grows with t, so the travel t·speed grows quadratically.
        float speed = 2f + t * 0.12f;
        // Each band rises from the bottom edge and wraps every 312 units of travel. The second
        // band is offset by 140 so the two never overlap in step.
        blit(g, CLOUDS, 0, H - (t * speed) % 312, W, 48, t * 0.3f, 0, W, 48, W, 96, alpha * 0.8f);
        blit(g, CLOUDS, 0, H - (t * speed + 140) % 312, W, 48, t * -0.5f, 48, W, 48, W, 96, alpha * 0.8f);
        RandomSource rnd = RandomSource.create(11L);
        for (int i = 0; i < 40; i++) {
            float x = rnd.nextFloat() * W;
            // Java's % keeps the sign of a negative dividend, so a negative y is moved up by H
            // into [0, H).
            float y = (rnd.nextFloat() * H * 2 - t * speed * (1f + rnd.nextFloat())) % H;
            if (y < 0) y += H;
            int a = (int) (alpha * 120);
            g.fill((int) x, (int) y, (int) x + 1, (int) y + 10, a << 24 | 0xC8D0F0);   // wind streaks.
        }
        // Darkens from t=40 to t=100, up to alpha 200, just before the impact cue at t=104.
        float dark = Mth.clamp((t - 40f) / 60f, 0f, 1f);
        g.fill(0, 0, W, H, (int) (dark * 200 * alpha) << 24);
    }

    /** Per-dream scheduled captions, drawn in screen space over the canvas. */
    private static void drawCaptions(GuiGraphicsExtractor g, Font font, float t, int len, float alpha,
                                     float ox, float oy, float scale) {
        // Captions are drawn in screen space. Canvas positions are converted with ox + x·scale, as
        // in the title placed at canvas (54, 19.5).
        int sw = g.guiWidth();
        int sh = g.guiHeight();
        var title = Component.translatable("dream.melrodex.title");
        // The title is fitted to 66 canvas units of width and capped at 1.6.
        float titleScale = Math.min(1.6f, 66f * scale / Math.max(1, font.width(title)));
        text(g, font, title, ox + 54f * scale, oy + 19.5f * scale, titleScale, 0xFFF4DC, 0x5A0E14, alpha, true);
        float capY = sh * 0.80f;
        switch (dream) {
            case TRIPLE -> {
                // Each subject caption shows only in its own window: fuji from 44 to 100, taka
                // from 110 to 172, nasu from 178 to 212.
                if (t < 212f) {
                    // One subject per beat, revealed with the objects.
                    caption(g, font, "fuji", t, 44f, sw / 2f, capY, alpha, t < 100f);
                    caption(g, font, "taka", t, 110f, sw / 2f, capY, alpha, t > 110f && t < 172f);
                    caption(g, font, "nasu", t, 178f, sw / 2f, capY, alpha, t > 178f);
                } else {
                    // All three names in one centred row.
                    String[] ids = { "fuji", "taka", "nasu" };
                    float gap = 14f;
                    float total = 0f;
                    float[] widths = new float[3];
                    for (int i = 0; i < 3; i++) {
                        widths[i] = font.width(Component.translatable("dream.melrodex.caption." + ids[i]));
                        total += widths[i];
                    }
                    // Fits three widths plus two gaps into 86% of the screen, capped at 2.4.
                    // Widths 40, 40, 40 give 148 units, and with sw=400 the scale is 344/148 ≈
                    // 2.32.
                    float rowScale = Math.min(2.4f, sw * 0.86f / (total + gap * 2f));
                    float x = sw / 2f - (total + gap * 2f) * rowScale / 2f;
                    for (int i = 0; i < 3; i++) {
                        text(g, font, Component.translatable("dream.melrodex.caption." + ids[i]),
                            x + widths[i] * rowScale / 2f, capY, rowScale, 0xFFF0C8, 0x5A0E14, alpha, true);
                        // Each label is centred in its slot, then x advances by its width plus one
                        // gap, both scaled.
                        x += (widths[i] + gap) * rowScale;
                    }
                }
                // Finale title pops in with an overshoot.
                if (t > 222f) {
                    // p runs 0 to 1 over 10 units. The multiplier goes 1.3 → 1.0 with a brief dip
                    // below 1 from easeOutBack's overshoot, and the text is fully opaque by p =
                    // 0.5.
                    float p = Mth.clamp((t - 222f) / 10f, 0f, 1f);
                    var fin = Component.translatable("dream.melrodex.finale");
                    float s = Math.min(3.2f, sw * 0.70f / Math.max(1, font.width(fin))) * (1.3f - 0.3f * easeOutBack(p));
                    text(g, font, Component.translatable("dream.melrodex.finale"),
                        sw / 2f, sh * 0.42f, s, 0xFFE47A, 0x5A1A08, alpha * Mth.clamp(p * 2f, 0f, 1f), true);
                }
            }
            case FALL -> {
                if (t > 104f) {   // large shaking caption that settles.
                    // The shake amplitude drops from 6 to 0 and the scale from 5.6 to 4 over 6
                    // units. The caption is drawn at full opacity regardless of alpha.
                    float p = Mth.clamp((t - 104f) / 6f, 0f, 1f);
                    float shake = (float) Math.sin(t * 3.1) * 6f * (1f - p);
                    text(g, font, Component.translatable("dream.melrodex.caption.fall"),
                        sw / 2f + shake, sh / 2f, 4f * (1.4f - 0.4f * p), 0xFF5A4A, 0x200404, 1f, true);
                }
            }
            case FUJI -> named(g, font, "fuji", t, 50f, sw / 2f, capY, alpha);
            case TAKA -> named(g, font, "taka", t, 50f, sw / 2f, capY, alpha);
            case NASU -> named(g, font, "nasu", t, 52f, sw / 2f, capY, alpha);
            case MOCHI -> {
                // The caption fades in from t=30; the pound word pops up on each beat, alternating sides.
                if (t > 30f) text(g, font, Component.translatable("dream.melrodex.caption.mochi"),
                    sw / 2f, capY, 2f, 0xFFFFFF, 0x3A2A1A, alpha * Mth.clamp((t - 30f) / 12f, 0f, 1f), true);
                // Within the first 9 units of each 18-unit beat, the word rises 2 pixels per unit
                // and fades. Even-numbered beats put it 22% of the screen width left of centre and
                // odd ones right.
                float beat = t % 18f;
                if (beat < 9f && t > 10f) {
                    text(g, font, Component.translatable("mochitsuki.melrodex.sfx.pettan"),
                        sw / 2f + ((int) (t / 18f) % 2 == 0 ? -1 : 1) * sw * 0.22f, sh * 0.42f - beat * 2f,
                        2.2f, 0xFFF4DC, 0x5A0E14, alpha * (1f - beat / 9f), true);
                }
            }
            case NEKO -> {
                if (t > 30f) text(g, font, Component.translatable("dream.melrodex.caption.neko"),
                    sw / 2f, capY, 2f, 0xFFFFFF, 0x1A1430, alpha * Mth.clamp((t - 30f) / 12f, 0f, 1f), true);
                // The Zs drift up and to the right, growing as they go.
                for (int i = 0; i < 3; i++) {
                    // Three Zs are staggered by 20 units on a 60-unit loop. Each fades in over 8
                    // units and fades out linearly to the end of its loop.
                    float zt = (t + i * 20f) % 60f;
                    text(g, font, Component.literal("z"), sw * 0.62f + zt * 0.6f, sh * 0.42f - zt * 0.9f,
                        1.6f + zt * 0.02f, 0xE8ECFF, 0x1A1430,
                        alpha * Mth.clamp(1f - zt / 60f, 0f, 1f) * Mth.clamp(zt / 8f, 0f, 1f), true);
                }
            }
            default -> { }
        }
        // Shows while the ship crosses, from len−120 to len−30, with 12-unit fades at both ends.
        if (ship && dream.lucky && t > len - 120 && t < len - 30) {
            float a = Mth.clamp((t - (len - 120)) / 12f, 0f, 1f) * Mth.clamp((len - 30 - t) / 12f, 0f, 1f);
            text(g, font, Component.translatable("dream.melrodex.caption.ship"),
                sw / 2f, sh * 0.92f, 1f, 0xFFE9B8, 0x3A1404, alpha * a, true);
        }
    }

    /** Caption for a single dream: the name first, then its meaning below it. */
    private static void named(GuiGraphicsExtractor g, Font font, String id, float t, float at, float x, float y, float alpha) {
        caption(g, font, id, t, at, x, y, alpha, true);
        // The meaning line appears 22 units after the name, fades in over 14 units and sits 26
        // pixels lower.
        if (t > at + 22f) text(g, font, Component.translatable("dream.melrodex.meaning." + id), x, y + 26f, 1f,
            0xFFF4DC, 0x2A1A40, alpha * Mth.clamp((t - at - 22f) / 14f, 0f, 1f), true);
    }

    private static void caption(GuiGraphicsExtractor g, Font font, String id, float t, float at,
                                float x, float y, float alpha, boolean visible) {
        // p runs over 10 units. The scale goes 3.0 → 2.4 with a brief overshoot below 2.4, and
        // alpha is full from p = 0.5.
        if (t < at || !visible) return;
        float p = Mth.clamp((t - at) / 10f, 0f, 1f);
        float s = 2.4f * (1.25f - 0.25f * easeOutBack(p));   // settle-and-snap: scale 1.25 → 1.0.
        text(g, font, Component.translatable("dream.melrodex.caption." + id), x, y, s,
            0xFFF0C8, 0x5A0E14, alpha * Mth.clamp(p * 2f, 0f, 1f), true);
    }

    private static void text(GuiGraphicsExtractor g, Font font, Component text, float x, float y, float scale,
                              int color, int outline, float alpha, boolean centred) {
        // Text at alpha below 0.03 is skipped, and the alpha byte is otherwise clamped to 8–255.
        if (alpha < 0.03f) return;
        int a = Mth.clamp((int) (alpha * 255), 8, 255) << 24;
        FormattedCharSequence seq = text.getVisualOrderText();
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        // Centres horizontally on x only when asked, and always centres vertically on y by half
        // the line height.
        float dx = centred ? -font.width(seq) / 2f : 0f;
        GuiText.outlined(g, font, seq, dx, -font.lineHeight / 2f, a | color, a | outline);
        g.pose().popMatrix();
    }

    private static void cue(Minecraft mc, float t) {
        // Called every frame. Bit 0 makes the theme start once, at t ≥ 1, as a non-looping ambient
        // sound with no distance attenuation.
        if (t >= 1f && (cues & 1) == 0) {
            cues |= 1;
            SoundEvent theme = switch (dream) {
                case TRIPLE -> ModSounds.MUSIC_DREAM_TRIPLE.get();
                case FALL -> ModSounds.MUSIC_DREAM_FALL.get();
                default -> ModSounds.MUSIC_DREAM.get();
            };
            music = new SimpleSoundInstance(theme.location(), SoundSource.AMBIENT, 1f, 1f,
                SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
            mc.getSoundManager().play(music);
        }
        switch (dream) {
            case TRIPLE -> {
                // The flaps at 112 and 128 are hawk-local 24 and 40, matching TAKA's 24 and 40
                // after its offset of 18. The squishes at 172 and 188 are nasu-local 14 and 30:
                // the landing and the end of the first bounce.
                at(mc, t, 1, 112f, SoundEvents.ENDER_DRAGON_FLAP, 1.6f, 0.30f);
                at(mc, t, 2, 128f, SoundEvents.ENDER_DRAGON_FLAP, 1.5f, 0.25f);
                at(mc, t, 3, 172f, SoundEvents.SLIME_SQUISH_SMALL, 0.8f, 0.60f);
                at(mc, t, 4, 188f, SoundEvents.SLIME_SQUISH_SMALL, 1.0f, 0.45f);
            }
            case FALL -> {
                at(mc, t, 1, 2f, SoundEvents.ELYTRA_FLYING, 0.8f, 0.35f);   // wind.
                at(mc, t, 2, 104f, SoundEvents.PLAYER_BIG_FALL, 1f, 1f);    // impact.
            }
            case TAKA -> {
                at(mc, t, 1, 24f, SoundEvents.ENDER_DRAGON_FLAP, 1.6f, 0.30f);
                at(mc, t, 2, 40f, SoundEvents.ENDER_DRAGON_FLAP, 1.5f, 0.25f);
            }
            case NASU -> {
                // With NASU's offset of 22, local 14 and 30 fall at 36 and 52, the same landing
                // and first-bounce beats as in TRIPLE.
                at(mc, t, 1, 36f, SoundEvents.SLIME_SQUISH_SMALL, 0.8f, 0.60f);
                at(mc, t, 2, 52f, SoundEvents.SLIME_SQUISH_SMALL, 1.0f, 0.45f);
            }
            case MOCHI -> {
                for (int i = 0; i < 9; i++) {
                    // Nine pounds at t = 1, 19, …, 145 use bits 1 to 9, one per 18-unit squash
                    // beat in drawMochi.
                    at(mc, t, 1 + i, 1 + i * 18f, ModSounds.USU_POUND.get(), 1f, 0.3f);
                }
            }
            case NEKO -> {
                // The classic cat purr, twice.
                SoundEvent purr = ((CatSoundVariant) SoundEvents.CAT_SOUNDS.get(CatSoundVariants.SoundSet.CLASSIC))
                    .adultSounds().purrSound().value();
                at(mc, t, 1, 30f, purr, 1f, 0.7f);
                at(mc, t, 2, 90f, purr, 0.95f, 0.7f);
            }
            default -> { }
        }
    }

    private static void at(Minecraft mc, float t, int id, float when, SoundEvent sound, float pitch, float volume) {
        // Plays a sound once per dream on the first frame where t ≥ when, so a skipped frame still
        // plays it late. Ids must start at 1 because bit 0 belongs to the theme.
        if (t >= when && (cues & (1 << id)) == 0) {
            cues |= 1 << id;
            mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
        }
    }

    private static void blit(GuiGraphicsExtractor g, Identifier tex, float x, float y, float w, float h,
                             float u, float v, float uw, float vh, int texW, int texH, float alpha) {
        // Draws the uw×vh texel region starting at (u, v) into a w×h destination at (x, y). It is
        // tinted with white at the given alpha, and near-invisible draws are skipped.
        if (alpha < 0.01f) return;
        int nydTint = ARGB.white(Mth.clamp(alpha, 0f, 1f));
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(w / uw, h / vh);      // 1 sprite texel = 1 canvas unit at uw×vh; stretch to dest at origin.
        g.blit(RenderPipelines.GUI_TEXTURED, tex, 0, 0, u, v, (int) uw, (int) vh, (int) uw, (int) vh, texW, texH, nydTint);
        g.pose().popMatrix();
    }

    /**
     * Eases as 1 − (1−t)³, so t = 0.5 gives 0.875.
     */
    private static float easeOutCubic(float t) { float u = 1f - t; return 1f - u * u * u; }

    /**
     * Gives 0 at t=0 and 1 at t=1, overshooting above 1 in between; p = 0.8 gives about 1.037.
     */
    private static float easeOutBack(float t) {
        t = Mth.clamp(t, 0f, 1f);
        float c1 = 1.4f;
        float c3 = c1 + 1f;
        return 1f + c3 * (float) Math.pow(t - 1f, 3) + c1 * (float) Math.pow(t - 1f, 2);
    }
}
