// Stand-in for Minecraft's FormattedCharSequence: written from this mod's calls, not the real class.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Styled text as a walk over its code points (what fonts lay out). */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                // Lone surrogates pass through unchanged in this stub, while Minecraft's
                // StringDecomposer swaps them for U+FFFD.
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(java.util.List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }
}
