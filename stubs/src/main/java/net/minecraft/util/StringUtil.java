// Stand-in for Minecraft's StringUtil: written from this mod's calls, not the real class.
package net.minecraft.util;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {}

    /** Ticks as m:ss (or h:mm:ss) at the given ticks per second. */
    public static String formatTickDuration(int ticks, float ticksPerSecond) {
        int seconds = Mth.floor(ticks / ticksPerSecond);
        int minutes = seconds / 60, hours = minutes / 60;
        seconds %= 60;
        return hours > 0 ? String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes % 60, seconds)
                : String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }
}
