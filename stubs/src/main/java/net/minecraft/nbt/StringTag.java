// Stand-in for Minecraft's StringTag: written from this mod's calls, not the real class.
package net.minecraft.nbt;

import java.util.Optional;

public record StringTag(String value) implements Tag {
    public StringTag {
        if (value == null) throw new NullPointerException("Null string not allowed");
    }
    public static StringTag valueOf(String value) { return new StringTag(value); }
    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public Optional<String> asString() { return Optional.of(value); }
    /**
     * Always uses double quotes, whereas the game switches to single quotes when the text contains
     * a double quote.
     */
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
