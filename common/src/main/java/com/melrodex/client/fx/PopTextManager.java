/*
 * Keeps a short list of text labels anchored in the world and draws them facing the camera at the
 * AFTER_PARTICLES stage. `add` queues a label and drops the oldest once 48 are pending. `render`
 * animates each label with an overshooting scale-in, an eased rise, sideways drift and a late
 * fade, and removes it when its lifetime ends. `clear` and `clearNear` remove labels early.
 */
package com.melrodex.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.client.ClientClock;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.TextDraw;
import com.melrodex.platform.client.event.RenderLevelStageEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * World-space pop words (billboarded text, not screen overlay text). Words pop in at an anchor
 * point, rise a touch, overshoot-scale, and fade.
 */
public final class PopTextManager {
    private PopTextManager() {
    }

    private record Pop(Vec3 pos, FormattedCharSequence text, int color, int outline, float scale,
                       double start, int lifetime, float rise, float drift) {
    }

    /**
     * When full, `add` removes the oldest label before appending a new one.
     */
    private static final List<Pop> POPS = new ArrayList<>();
    private static final int MAX = 48;

    public static void add(Vec3 pos, Component text, int color, int outline, float scale,
                           int lifetime, float rise, float drift) {
        if (POPS.size() >= MAX) POPS.remove(0);
        POPS.add(new Pop(pos, text.getVisualOrderText(), color, outline, scale,
                ClientClock.now(), lifetime, rise, drift));
    }

    /**
     * Shorthand that derives the outline from the fill colour and uses a 0.6 rise with no drift.
     */
    public static void add(Vec3 pos, Component text, int color, float scale, int lifetime) {
        add(pos, text, color, darken(color), scale, lifetime, 0.6F, 0F);
    }

    /**
     * Divides each colour channel by 5 and discards the alpha bits. For example, 0xFFD54A becomes
     * 0x332A0E.
     */
    private static int darken(int color) {
        int r = (color >> 16 & 0xFF) / 5;
        int g = (color >> 8 & 0xFF) / 5;
        int b = (color & 0xFF) / 5;
        return r << 16 | g << 8 | b;
    }

    public static void clear() {
        POPS.clear();
    }

    public static void clearNear(Vec3 pos, double radius) {
        // Removes labels anchored strictly within `radius` of `pos`.
        POPS.removeIf(p -> p.pos.distanceToSqr(pos) < radius * radius);
    }

    public static void render(RenderLevelStageEvent event) {
        if (POPS.isEmpty() || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        Camera camera = event.getCamera();
        Vec3 cam = camera.position();
        double now = ClientClock.now();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffers = event.getBuffers();
        Iterator<Pop> it = POPS.iterator();
        while (it.hasNext()) {
            Pop p = it.next();
            double age = now - p.start;
            // Labels past their lifetime, or starting more than 5 units in the future, are
            // removed.
            if (age > p.lifetime || age < -5) {
                it.remove();
                continue;
            }
            float t = (float) (age / p.lifetime);
            // Pop-in overshoot over the first few ticks, then ease to rest.
            float in = (float) Math.min(1.0, age / 4.0);
            // Over the first 4 units the scale follows a sine curve. It peaks at about 1.63 near
            // age 2.7 and eases down to 1.15 at age 4.
            float ease = in < 1 ? (float) (Math.sin(in * Math.PI * 0.75)
                    / Math.sin(Math.PI * 0.75)) * 1.15F : 1.0F;
            // From age 4, the scale relaxes linearly from 1.15 to 1 by age 7.
            if (in >= 1) ease = 1.0F + 0.15F * (float) Math.max(0, 1 - (age - 4) / 3);
            // The label is fully opaque for the first 70% of its lifetime, then fades linearly to
            // zero.
            float alpha = t < 0.7F ? 1.0F : 1.0F - (t - 0.7F) / 0.3F;
            if (alpha <= 0.02F) continue;
            // The label rises fast at first and slows toward the end, reaching the full `rise` at
            // the end of its lifetime.
            float rise = p.rise * easeOut(t);
            // Drift is linear and moves the label along the world x axis only.
            float drift = p.drift * t;
            poseStack.pushPose();
            poseStack.translate(p.pos.x - cam.x + drift, p.pos.y - cam.y + rise,
                    p.pos.z - cam.z);
            poseStack.rotate(camera.rotation());
            float s = 0.025F * p.scale * ease;
            // The negative y flips the font's downward y axis, and the 15728880 light value below
            // keeps the text full-bright.
            poseStack.scale(s, -s, s);
            Matrix4f matrix = poseStack.last().pose();
            float w = font.width(p.text);
            int a = Mth.clamp((int) (alpha * 255), 8, 255) << 24;
            TextDraw.outlined(font, p.text, -w / 2, -font.lineHeight / 2F,
                    a | p.color, a | p.outline, matrix, buffers, 15728880);
            poseStack.popPose();
        }
    }

    /**
     * Quadratic ease-out: for example, t = 0.5 gives 0.75.
     */
    private static float easeOut(float t) {
        return 1 - (1 - t) * (1 - t);
    }
}
