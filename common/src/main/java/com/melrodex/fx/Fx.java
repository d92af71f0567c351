/*
 * Routes client-only effects (text pops, a rally count, camera shakes and three screens) through
 * static sinks that common code calls without checking the side. Each public method forwards
 * straight to one field, so whatever the client assigns to that field decides the result. Until it
 * is assigned, each field holds a lambda that ignores its arguments, and any call does nothing.
 */
package com.melrodex.fx;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client effects reachable from common code. The client installs the sinks in
 * {@code MelroDexClient.init}; on a dedicated server they stay no-ops, so callers never need a
 * side check of their own.
 */
public final class Fx {

    /** Pops a translated key at a world position. */
    @FunctionalInterface
    public interface PopSink {
        void pop(Vec3 pos, String key, int color, int outline, float scale);
    }

    /** Shakes the camera for viewers near a position, after a delay. */
    @FunctionalInterface
    public interface ShakeSink {
        void shake(Vec3 at, float strength, int delayTicks);
    }

    /** Pops a ready-made component. */
    @FunctionalInterface
    public interface ComponentSink {
        void pop(Vec3 pos, Component text, int color, int outline, float scale);
    }

    /**
     * Public and mutable, so the installer replaces the whole lambda; a call reads the field at
     * that moment, so it sees whichever sink was installed last.
     */
    public static PopSink sink = (pos, key, color, outline, scale) -> { };
    public static ShakeSink shakeSink = (at, strength, delayTicks) -> { };
    public static ComponentSink componentSink = (pos, text, color, outline, scale) -> { };
    public static Consumer<ItemStack> omikujiScreen = stack -> { };
    /** Accepts null, which opens a blank sheet. */
    public static Consumer<ItemStack> kakizomeScreen = stack -> { };
    /**
     * No method here runs it; callers use the field directly.
     */
    public static Runnable bladeWalk = () -> { };

    private Fx() {
    }

    public static void popText(Vec3 pos, String key, int color, int outline, float scale) {
        sink.pop(pos, key, color, outline, scale);
    }

    /** The rally count: bigger and warmer as it grows. */
    public static void popCount(Vec3 pos, int n) {
        // Colour steps at 5 and 10, and scale grows 0.04 per count from 0.6 up to a cap of 1.2: n
        // = 3 gives white at 0.72, n = 10 gives the 0xFFD54A colour at 1.0, and any n from 15 up
        // sits at 1.2.
        int color = n >= 10 ? 0xFFD54A : n >= 5 ? 0xFFB070 : 0xFFFFFF;
        componentSink.pop(pos, Component.literal(Integer.toString(n)), color, 0x3A1A10,
                Math.min(1.2f, 0.6f + n * 0.04f));
    }

    public static void shake(Vec3 at, float strength, int delayTicks) {
        shakeSink.shake(at, strength, delayTicks);
    }

    public static void openOmikuji(ItemStack stack) {
        omikujiScreen.accept(stack);
    }

    public static void openKakizome(@Nullable ItemStack stack) {
        kakizomeScreen.accept(stack);
    }
}
