// Stand-in for Minecraft's Component: written from this mod's calls, not the real class.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;

/** Chat/GUI text: contents, a style and sibling components that follow it. */
public interface Component {
    Style getStyle();
    ComponentContents getContents();
    List<Component> getSiblings();

    /** Receives each piece of text with its effective style. */
    @FunctionalInterface
    interface StyledVisitor { void accept(Style style, String text); }

    /** Walks the contents then the siblings, styles inherited from parent. */
    default void visit(Style parent, StyledVisitor visitor) {
        Style style = getStyle().applyTo(parent);
        getContents().visit(style, visitor);
        for (Component sibling : getSiblings()) sibling.visit(style, visitor);
    }

    /** The plain text (translations resolved). */
    default String getString() {
        StringBuilder out = new StringBuilder();
        visit(Style.EMPTY, (style, text) -> out.append(text));
        return out.toString();
    }

    /**
     * The pieces stay in logical order here, whereas the game asks Language for the visual order,
     * which can reorder bidirectional text.
     */
    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit(Style.EMPTY, (style, text) -> parts.add(FormattedCharSequence.forward(text, style)));
        return FormattedCharSequence.composite(parts);
    }

    default MutableComponent copy() { return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle()); }

    static MutableComponent literal(String text) { return new MutableComponent(new ComponentContents.Literal(text), new ArrayList<>(), Style.EMPTY); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key) { return translatable(key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return translatableWithFallback(key, null, args); }
    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return new MutableComponent(new ComponentContents.Translatable(key, fallback, args.clone()), new ArrayList<>(), Style.EMPTY);
    }
}
