// Stand-in for Minecraft's Util: written from this mod's calls, not the real class.
package net.minecraft.util;

public final class Util {
    private Util() {}

    /** Monotonic milliseconds. */
    public static long getMillis() { return getNanos() / 1_000_000L; }
    public static long getNanos() { return System.nanoTime(); }
}
