// Stand-in for Minecraft's ComponentContents: written from this mod's calls, not the real class.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

/** What a component says of itself: literal text or a translation key with arguments. */
public interface ComponentContents {
    /** Calls the visitor with each piece of text, in order, with its style (args keep their own styles). */
    void visit(Style style, Component.StyledVisitor visitor);

    record Literal(String text) implements ComponentContents {
        @Override public void visit(Style style, Component.StyledVisitor visitor) { if (!text.isEmpty()) visitor.accept(style, text); }
    }

    /** Resolved at read time through Language, so it follows a language map filled later. */
    record Translatable(String key, @Nullable String fallback, Object[] args) implements ComponentContents {
        private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

        @Override public void visit(Style style, Component.StyledVisitor visitor) {
            String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
            Matcher m = FORMAT.matcher(format);
            int at = 0, next = 0;
            while (m.find(at)) {
                if (m.start() > at) visitor.accept(style, format.substring(at, m.start()));
                at = m.end();
                String kind = m.group(2);
                if ("%".equals(kind) && m.group(1) == null) { visitor.accept(style, "%"); continue; }
                // An unsupported specifier such as "%d", "%1$%" or a trailing "%" is kept as
                // literal text and parsing goes on, whereas the game shows the whole raw format
                // string instead.
                if (!"s".equals(kind)) { visitor.accept(style, format.substring(m.start(), m.end())); continue; }
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An out-of-range index silently drops the specifier, whereas the game treats it
                // like an unsupported format and shows the raw string.
                if (index < 0 || index >= args.length) continue;
                Object arg = args[index];
                if (arg instanceof Component c) c.visit(style, visitor);
                else visitor.accept(style, String.valueOf(arg));
            }
            if (at < format.length()) visitor.accept(style, format.substring(at));
        }

        @Override public boolean equals(Object o) {
            return o instanceof Translatable t && key.equals(t.key) && java.util.Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
        }
        @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
        @Override public String toString() { return "translation{key='" + key + "', args=" + List.of(args) + "}"; }
    }
}
