package com.melrodex.client;

import net.minecraft.client.Minecraft;

/**
 * Shared animation clock. {@link #now()} is the game time as a double with partial-tick precision;
 * {@link #loop(double)} wraps it into the looping-shader window.
 */
public final class ClientClock {
    /**
     * Wrapping at 2^18 = 262144 ticks keeps loop values precise in a float: 18 of its 24 mantissa
     * bits hold the whole ticks, leaving 1/64 tick.
     */
    private static final long LOOP = 1L << 18;

    private ClientClock() {
    }

    public static double now() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return 0;
        }
        return mc.level.getGameTime() + mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
    }

    public static float partialTick() {
        return Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);
    }

    /** {@link #now()} wrapped into the shader loop window; safe to pass to looping shaders. */
    public static float loop() {
        return loop(now());
    }

    /** Wraps an already-captured {@link #now()} into the shader loop window, avoiding a second read. */
    public static float loop(double time) {
        return (float) (time % LOOP);
    }

    public static float loop(long gameTime, float partialTick) {
        // floorMod keeps a negative game time in 0..LOOP, whereas % in loop(double) keeps the
        // sign.
        return Math.floorMod(gameTime, LOOP) + partialTick;
    }
}
