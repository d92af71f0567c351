// Stand-in for Minecraft's IntArrayTag: written from this mod's calls, not the real class.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsArray() { return data; }
    public int size() { return data.length; }
    public IntTag get(int i) { return IntTag.valueOf(data[i]); }
    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public Tag copy() { return new IntArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Separates elements with ", ", where Minecraft's SNBT form uses a bare comma.
     */
    @Override public String toString() { return "[I;" + Arrays.toString(data).replace("[", "").replace("]", "") + "]"; }
}
