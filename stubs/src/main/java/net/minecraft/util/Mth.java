// Stand-in for Minecraft's Mth: written from this mod's calls, not the real class.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2;
    public static final float TWO_PI = PI * 2;
    public static final float DEG_TO_RAD = PI / 180;
    public static final float RAD_TO_DEG = 180 / PI;

    /**
     * These are exact Math calls here, while Minecraft's sin and cos read a 65536-entry table, so
     * their results differ slightly.
     */
    public static float sin(float r) { return (float) Math.sin(r); }
    public static float cos(float r) { return (float) Math.cos(r); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static float abs(float v) { return Math.abs(v); }
    public static double square(double v) { return v * v; }

    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static long clamp(long v, long min, long max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float lerp(float delta, float a, float b) { return a + delta * (b - a); }
    public static double lerp(double delta, double a, double b) { return a + delta * (b - a); }

    public static float positiveModulo(float v, float m) { return (v % m + m) % m; }

    /** Into [-180, 180). */
    public static float wrapDegrees(float deg) {
        float w = deg % 360f;
        if (w >= 180f) w -= 360f;
        if (w < -180f) w += 360f;
        return w;
    }
    public static double wrapDegrees(double deg) {
        double w = deg % 360.0;
        if (w >= 180.0) w -= 360.0;
        if (w < -180.0) w += 360.0;
        return w;
    }

    public static float degreesDifference(float from, float to) { return wrapDegrees(to - from); }

    /** Turns from current toward target by at most step degrees, the short way round. */
    public static float approachDegrees(float current, float target, float step) {
        float diff = degreesDifference(current, target);
        return current + clamp(diff, -step, step);
    }
}
