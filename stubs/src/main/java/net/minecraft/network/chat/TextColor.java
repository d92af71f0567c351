// Stand-in for Minecraft's TextColor: written from this mod's calls, not the real class.
package net.minecraft.network.chat;

import java.util.Locale;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

/** An RGB text colour, named when it is one of the formatting colours. */
public final class TextColor {
    private final int value;
    private final @Nullable String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }
    public static @Nullable TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }
    /** "#RRGGBB" or a formatting colour's name. */
    public static @Nullable TextColor parseColor(String s) {
        if (s.startsWith("#")) {
            // A value outside 0 to 0xFFFFFF is masked to 24 bits by the constructor, and a bad
            // string gives null, whereas the game returns an error result in both cases.
            try { return fromRgb(Integer.parseInt(s.substring(1), 16)); } catch (NumberFormatException e) { return null; }
        }
        ChatFormatting f = ChatFormatting.getByName(s);
        return f == null ? null : fromLegacyFormat(f);
    }

    public int getValue() { return value; }
    public String serialize() { return name != null ? name : String.format(Locale.ROOT, "#%06X", value); }

    @Override public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return serialize(); }
}
