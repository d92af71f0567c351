// Stand-in for Minecraft's FormattedCharSink: written from this mod's calls, not the real class.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** One code point at a position with its style; false stops the walk. */
    boolean accept(int position, Style style, int codePoint);
}
