// Stand-in for Minecraft's ByteArrayTag: written from this mod's calls, not the real class.
package net.minecraft.nbt;

import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte[] getAsArray() { return data; }
    public int size() { return data.length; }
    public ByteTag get(int i) { return ByteTag.valueOf(data[i]); }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public Tag copy() { return new ByteArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Prints elements as plain numbers split by ", "; Minecraft's SNBT form prints 1B,2B.
     */
    @Override public String toString() { return "[B;" + Arrays.toString(data).replace("[", "").replace("]", "") + "]"; }
}
