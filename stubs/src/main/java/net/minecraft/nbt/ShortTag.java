// Stand-in for Minecraft's ShortTag: written from this mod's calls, not the real class.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    /**
     * Always allocates a new tag, whereas the game reuses cached tags for small values.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }
    @Override public byte getId() { return TAG_SHORT; }
    @Override public Tag copy() { return this; }
    @Override public Number box() { return value; }
    @Override public String toString() { return value + "s"; }
}
