/*
 * Plays a taiko accompaniment for each loaded, active usu in the RICE state within 24 blocks of
 * the player's eyes, checked once per rendered frame. LAST_TIME keeps each usu's clock reading
 * from the previous frame. play() sounds every pattern hit whose beat time falls after that
 * reading and at or before the current one, so each hit plays once even though frames and beats
 * never line up. The pattern gets denser and the pitch rises as the usu's intensity grows.
 */
package com.melrodex.client.mochitsuki;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.client.ClientConfig;
import com.melrodex.mochitsuki.Rhythm;
import com.melrodex.platform.bus.SubscribeEvent;
import com.melrodex.platform.client.event.RenderFrameEvent;
import com.melrodex.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** 稼働中の臼の近くで拍に合わせて鳴る太鼓の伴奏。強さに応じてパターンが厚くなる。 */
public final class TaikoAccompaniment {
    private TaikoAccompaniment() {
    }

    /** 臼の位置ごとの前回処理時刻。 */
    private static final Map<BlockPos, Double> LAST_TIME = new HashMap<>();

    /** 各音は {拍内の位置, ドン(1)/カッ(0), 音量}。 */
    private static final float[][][] PATTERNS = {
            { { 0f, 1f, 0.45f }, { 0.5f, 0f, 0.22f } }, // 強さ 0.35 未満
            { { 0f, 1f, 0.55f }, { 0.5f, 0f, 0.28f }, { 0.75f, 1f, 0.30f } }, // 強さ 0.35 以上
            { { 0f, 1f, 0.65f }, { 0.25f, 0f, 0.24f }, { 0.5f, 1f, 0.42f }, { 0.75f, 0f, 0.30f } }, // 強さ 0.75 以上
    };

    @SubscribeEvent
    public static void onFrame(final RenderFrameEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.isPaused()) {
            LAST_TIME.clear();
            return;
        }
        // Disabling the option leaves old entries in place; once it is enabled again, the
        // 10-second gap check skips them for one frame.
        if (!ClientConfig.TAIKO_ACCOMPANIMENT.get()) {
            return;
        }
        final double now = ClientClock.now();
        final Vec3 eye = mc.player.getEyePosition();
        for (final UsuBlockEntity usu : UsuBlockEntity.CLIENT_LOADED) {
            final BlockPos pos = usu.getBlockPos();
            if (usu.isRemoved() || !usu.isActive() || usu.getState() != UsuBlockEntity.State.RICE
                    || eye.distanceToSqr(Vec3.atCenterOf(pos)) > 24.0 * 24.0) {
                LAST_TIME.remove(pos);
                continue;
            }
            // put records the current time and returns the previous one in a single step.
            final Double last = LAST_TIME.put(pos, now);
            // 初回や間が空きすぎたときは鳴らさない。
            if (last == null || now - last > 10.0 || now <= last) {
                continue;
            }
            play(usu, last, now);
        }
    }

    private static void play(final UsuBlockEntity usu, final double from, final double to) {
        final Rhythm.Timeline timeline = usu.timeline();
        final float intensity = usu.currentIntensity();
        // For example, an intensity of 0.5 gives level 1: a don, a ka and a second don at 0.75 of
        // the beat.
        final int level = intensity >= 0.75f ? 2 : intensity >= 0.35f ? 1 : 0;
        // Scans from the cycle before the one nearest to from through the one after it; hits
        // outside these three cycles are not played.
        final int firstCycle = timeline.nearestPoundCycle(from) - 1;
        final Vec3 at = Vec3.atCenterOf(usu.getBlockPos());

        for (int c = firstCycle; c <= firstCycle + 2; c++) {
            for (final float[] hit : PATTERNS[level]) {
                final double time = timeline.beatTime(c, hit[0]);
                // The interval is open at from and closed at to, so a hit exactly on a frame
                // boundary belongs to one frame only.
                if (time <= from || time > to) {
                    continue;
                }
                // The second entry of each hit is 1 or 0; comparing it with 0.5 picks don or ka.
                final SoundEvent sound = hit[1] > 0.5f ? ModSounds.TAIKO_DON.get() : ModSounds.TAIKO_KA.get();
                final float pitch = 1.0f + intensity * 0.06f; // 強さに応じて少し高くする
                // Uses the RECORDS sound category, so the player's music-block volume slider
                // controls it.
                usu.getLevel().playLocalSound(at.x, at.y, at.z, sound, SoundSource.RECORDS, hit[2], pitch, false);
            }
        }
    }
}
