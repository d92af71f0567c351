/*
 * Drives one camera roll and pitch wobble at a time. `add` arms the shake, replacing any running
 * one, and `onCameraAngles` applies a decaying oscillation each frame until 45 clock units after
 * its start.
 */
package com.melrodex.client.fx;

import com.melrodex.client.ClientClock;
import com.melrodex.platform.client.event.ViewportEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * A decaying sinusoidal roll/pitch shake on the client camera. Amplitude scales down with
 * distance to the source and with the player's screen effect scale option.
 */
public final class CameraShake {
    private CameraShake() {
    }

    /**
     * A negative `start` means no shake is active.
     */
    private static double start = -1;
    private static float amplitude;

    public static void add(Vec3 at, float strength, int delayTicks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        double dist = Math.sqrt(mc.player.distanceToSqr(at));
        if (dist > 32) return;
        start = ClientClock.now() + delayTicks;
        // Strength falls linearly with distance, so a source 16 blocks away gives half strength.
        // The player's screen effect scale option also multiplies it.
        amplitude = strength * (float) (1.0 - dist / 32.0)
                * mc.options.screenEffectScale().get().floatValue();
    }

    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (start < 0 || amplitude <= 0) return;
        double t = ClientClock.now() - start;
        if (t < 0) return;
        if (t > 45) {
            start = -1;
            return;
        }
        // Exponential decay: at t = 9 the wobble is about 37% of its initial size. Roll and pitch
        // use different frequencies so they do not move in step.
        float k = amplitude * (float) Math.exp(-t / 9.0);
        event.setRoll(event.getRoll() + k * 1.1F * Mth.sin((float) t * 2.1F));
        event.setPitch(event.getPitch() + k * 0.5F * Mth.sin((float) t * 2.9F + 1.0F));
    }
}
