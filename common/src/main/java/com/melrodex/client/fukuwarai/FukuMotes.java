/*
 * Client-side fukuwarai effects: each network payload either queues an audience line to float over
 * an entity or queues up to six golden 福 glyphs that arc from one entity to another. `onPayload`
 * fills two static lists. `render` draws both lists at the AFTER_PARTICLES stage and removes
 * entries as they expire or their entity disappears. `clear` empties both lists, and `render`
 * calls it itself once no level is loaded. All times are `ClientClock.now()` values, so ages and
 * lifetimes share its units.
 */
package com.melrodex.client.fukuwarai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.client.ClientClock;
import com.melrodex.fukuwarai.Audience;
import com.melrodex.network.FukuwaraiFxPayload;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.TextDraw;
import com.melrodex.platform.client.event.RenderLevelStageEvent;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3fc;

/**
 * Floating 福 motes that arc in world space from one entity to another, plus audience lines
 * bubbling over entities' heads.
 */
public final class FukuMotes {
    private FukuMotes() {
    }

    /**
     * Pending and in-flight motes, oldest first; `onPayload` trims from the front so at most MAX
     * remain.
     */
    private static final List<Mote> MOTES = new ArrayList<>();
    private static final int MAX = 64;

    /**
     * One glyph's flight: `from` and `bend` are fixed at spawn, while `to` is re-aimed each frame
     * as long as the target entity is loaded. `start` may lie in the future so a burst leaves one
     * glyph at a time.
     */
    private static final class Mote {
        final Vec3 from;
        final int target;
        final Vec3 bend;
        final double start;
        final double life;
        final float scale;
        Vec3 to;

        Mote(Vec3 from, int target, Vec3 to, Vec3 bend, double start, double life, float scale) {
            this.from = from;
            this.target = target;
            this.to = to;
            this.bend = bend;
            this.start = start;
            this.life = life;
            this.scale = scale;
        }
    }

    /**
     * Built once and shared by every mote, since every mote draws the same glyph.
     */
    private static final FormattedCharSequence FUKU = Component.literal("福").getVisualOrderText();

    /** Laughs: an audience line bubbling over an entity's head. */
    private record Laugh(int entity, FormattedCharSequence text, int strength, double start) {
    }

    /**
     * Active audience lines, oldest first; `onPayload` keeps at most 24.
     */
    private static final List<Laugh> LAUGHS = new ArrayList<>();
    private static final double LAUGH_LIFE = 38.0;

    /**
     * Kind 1 reads `to` as an index into `Audience.LINES`, `from` as the speaking entity id and
     * `count` as strength. Kind 0 reads `from` and `to` as entity ids and `count` as the number of
     * motes. Any other kind is ignored.
     */
    public static void onPayload(FukuwaraiFxPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (payload.kind() == 1) {
            // Out-of-range indices are clamped rather than rejected: with 5 lines, 99 becomes 4
            // and -3 becomes 0.
            int line = Mth.clamp(payload.to(), 0,
                    Audience.LINES.length - 1);
            Component text = Component.translatable(
                    "message.melrodex.fukuwarai." + Audience.LINES[line]);
            // After adding, the oldest lines are dropped until 24 remain.
            LAUGHS.add(new Laugh(payload.from(), text.getVisualOrderText(), payload.count(),
                    ClientClock.now()));
            while (LAUGHS.size() > 24) LAUGHS.remove(0);
            return;
        }
        if (payload.kind() != 0) return;
        Entity from = mc.level.getEntity(payload.from());
        Entity to = mc.level.getEntity(payload.to());
        // Both ends must be loaded on this client, or no motes spawn.
        if (from == null || to == null) return;
        RandomSource r = mc.level.getRandom();
        double now = ClientClock.now();
        // Motes leave from slightly above the source's eyes.
        Vec3 origin = from.getEyePosition().add(0, 0.45, 0);
        // At most 6 motes spawn, and none when `count` is zero or negative. Each starts 7 units
        // after the one before, so six motes start at now, now+7, …, now+35. The list is then
        // trimmed to MAX from the front.
        for (int i = 0; i < Math.min(6, payload.count()); i++) {
            // The `bend` added to the arc's midpoint has x and z in [-0.6, 0.6) and y in [0.6,
            // 1.3), so every arc bows upward.
            Vec3 bend = new Vec3(r.nextDouble() * 1.2 - 0.6, 0.6 + r.nextDouble() * 0.7, r.nextDouble() * 1.2 - 0.6);
            Vec3 jitter = new Vec3(r.nextDouble() * 0.3 - 0.15, r.nextDouble() * 0.2, r.nextDouble() * 0.3 - 0.15);
            // Each mote gets a life of 26 to 36 units and a size factor of 0.85 to 1.15.
            MOTES.add(new Mote(origin.add(jitter), payload.to(), target(mc, to), bend, now + i * 7,
                    26 + r.nextDouble() * 10, 0.85F + r.nextFloat() * 0.3F));
        }
        while (MOTES.size() > MAX) MOTES.remove(0);
    }

    /**
     * For the local player in first person, the end point is 0.55 ahead of and 0.28 below the
     * camera, so arrivals land in view. Otherwise it is 62% of the way up the entity's bounding
     * box.
     */
    private static Vec3 target(Minecraft mc, Entity to) {
        if (to == mc.player && mc.options.getCameraType().isFirstPerson()) {
            Camera cam = mc.gameRenderer.mainCamera();
            Vector3fc f = cam.forwardVector();
            Vector3fc u = cam.upVector();
            return cam.position()
                    .add(f.x() * 0.55, f.y() * 0.55, f.z() * 0.55)
                    .subtract(u.x() * 0.28, u.y() * 0.28, u.z() * 0.28);
        }
        return to.position().add(0, to.getBbHeight() * 0.62, 0);
    }

    /**
     * Only the AFTER_PARTICLES stage draws anything. Laughs are drawn before motes, and both loops
     * remove finished entries through their iterators.
     */
    public static void render(RenderLevelStageEvent event) {
        if ((MOTES.isEmpty() && LAUGHS.isEmpty())
                || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        // With no level, all queued effects are discarded.
        if (mc.level == null) {
            clear();
            return;
        }
        Font font = mc.font;
        Camera camera = event.getCamera();
        Vec3 cam = camera.position();
        double now = ClientClock.now();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffers = event.getBuffers();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Iterator<Laugh> lit = LAUGHS.iterator();
        while (lit.hasNext()) {
            Laugh lg = lit.next();
            double age = now - lg.start;
            Entity who = mc.level.getEntity(lg.entity);
            // A line is dropped when it outlives LAUGH_LIFE or when its speaker is no longer
            // loaded.
            if (age > LAUGH_LIFE || who == null) {
                lit.remove();
                continue;
            }
            float t = (float) (age / LAUGH_LIFE);
            float in = (float) Math.min(1.0, age / 3.0);
            // The scale rises from 0 to 1.25 over the first 3 units, then settles back to 1 by age
            // 7. For example, at age 5 it is 1 + 0.25 × 0.5 = 1.125.
            float ease = in < 1.0F ? in * 1.25F
                    : 1.0F + 0.25F * (float) Math.max(0.0, 1.0 - (age - 3.0) / 4.0);
            // The line is fully opaque for the first 75% of its life, then fades linearly. For
            // example, at age 33.25, t = 0.875 and alpha is 0.5.
            float alpha = t < 0.75F ? 1.0F : 1.0F - (t - 0.75F) / 0.25F;
            // Sideways wobble grows with strength capped at 4, so it is at most ±0.12. Strength 0
            // does not wobble.
            float shake = lg.strength == 0 ? 0.0F
                    : Mth.sin((float) age * 2.4F) * 0.03F * Math.min(4, lg.strength);
            // The line starts 0.45 above the head and drifts up another 0.25 over its life.
            Vec3 head = who.getPosition(partial).add(0, who.getBbHeight() + 0.45 + 0.25 * t, 0);
            poseStack.pushPose();
            poseStack.translate(head.x - cam.x, head.y - cam.y, head.z - cam.z);
            poseStack.rotate(camera.rotation());
            // The vertical bounce is capped at strength 3, giving at most 0.12.
            poseStack.translate(shake, Math.abs(Mth.sin((float) age * 1.2F)) * 0.04F
                    * Math.min(3, lg.strength), 0);
            // Size grows with strength capped at 5: strength 0 gives 0.02 per font pixel, and
            // strength 5 gives 0.0325.
            float s = 0.025F * (0.8F + 0.1F * Math.min(5, lg.strength)) * ease;
            // The negative y flips the font's downward y axis so the text reads upright.
            poseStack.scale(s, -s, s);
            // Alpha is put in the top byte with a floor of 8, so a fading line never gets a zero
            // alpha byte.
            int a = Mth.clamp((int) (alpha * 255), 8, 255) << 24;
            // Strength-0 lines are gold, all others white, and both share a dark brown outline.
            int fill = lg.strength == 0 ? 0xFFD54A : 0xFFFFFF;
            // The text is centred on the anchor, and 15728880 is the packed full-bright light
            // value, so world lighting does not dim it.
            TextDraw.outlined(font, lg.text,
                    -font.width(lg.text) / 2f, -font.lineHeight / 2f, a | fill, a | 0x3A1A10,
                    poseStack.last().pose(), buffers, 15728880);
            poseStack.popPose();
        }
        Iterator<Mote> it = MOTES.iterator();
        while (it.hasNext()) {
            Mote m = it.next();
            double age = now - m.start;
            // Motes still waiting on their staggered start are skipped but kept, even if their
            // target has gone.
            if (age < 0) continue;
            // Follow the target so the motes finish on it.
            Entity target = mc.level.getEntity(m.target);
            // If the target has unloaded, the mote keeps flying to the last point it aimed at.
            if (target != null) m.to = target(mc, target);
            // On reaching its life, the mote plays its arrival and is removed in the same frame.
            if (age >= m.life) {
                arrive(mc, m, target);
                it.remove();
                continue;
            }
            float t = (float) (age / m.life);
            // Smoothstep: starts and ends slowly, and t = 0.5 maps to 0.5.
            float ease = t * t * (3 - 2 * t);
            // The curve's control point is the midpoint of the path pushed by the random `bend`.
            Vec3 mid = m.from.lerp(m.to, 0.5).add(m.bend);
            // A quadratic Bezier from `from` through `mid` to `to`, sampled at the eased
            // parameter.
            Vec3 pos = m.from.scale((1 - ease) * (1 - ease))
                    .add(mid.scale(2 * (1 - ease) * ease))
                    .add(m.to.scale(ease * ease));
            // `pop` ramps from 0 to 1 over the first 4 units.
            float pop = (float) Math.min(1.0, age / 4.0);
            // Size starts at 40% and grows with `pop`, while the easing shrinks it to 45% at
            // arrival.
            float scale = m.scale * (1.0F - 0.55F * ease) * (0.4F + 0.6F * pop);
            // Opacity reaches 1 by age about 2.7 and falls to 0 over the last 15% of the life.
            float alpha = t > 0.85F ? (1 - t) / 0.15F : Math.min(1.0F, pop * 1.5F);
            // Nearly invisible frames are skipped without drawing.
            if (alpha <= 0.03F) continue;
            poseStack.pushPose();
            poseStack.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
            poseStack.rotate(camera.rotation());
            float s = 0.025F * scale;
            poseStack.scale(s, -s, s);
            int a = Mth.clamp((int) (alpha * 255), 8, 255) << 24;
            Matrix4f matrix = poseStack.last().pose();
            TextDraw.outlined(font, FUKU,
                    -font.width(FUKU) / 2f, -font.lineHeight / 2f, a | 0xFFD54A, a | 0x7A4206,
                    matrix, buffers, 15728880);
            poseStack.popPose();
        }
    }

    /**
     * Three gold sparkles appear at the end point. A UI sound with pitch 1.0 to 1.4 and volume 0.3
     * plays only when the target is the local player.
     */
    private static void arrive(Minecraft mc, Mote m, Entity target) {
        for (int i = 0; i < 3; i++) {
            mc.level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                    m.to.x + (mc.level.getRandom().nextDouble() - 0.5) * 0.3, m.to.y,
                    m.to.z + (mc.level.getRandom().nextDouble() - 0.5) * 0.3, 0, 0.02, 0);
        }
        if (target == mc.player) {
            mc.getSoundManager().play(SimpleSoundInstance
                    .forUI(ModSounds.FUKUWARAI_FUKU.get(),
                            1.0F + mc.level.getRandom().nextFloat() * 0.4F, 0.3F));
        }
    }

    public static void clear() {
        MOTES.clear();
        LAUGHS.clear();
    }
}
