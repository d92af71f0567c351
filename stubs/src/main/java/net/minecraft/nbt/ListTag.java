// Stand-in for Minecraft's ListTag: written from this mod's calls, not the real class.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Without its own toString this prints as any Java list, "[a, b]" with spaces, where Minecraft's
 * SNBT form omits them.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() { this(new ArrayList<>()); }
    ListTag(List<Tag> list) { this.list = list; }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public Tag set(int i, Tag tag) { return list.set(i, tag); }
    @Override public void add(int i, Tag tag) { list.add(i, tag); }
    @Override public Tag remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }

    public CompoundTag getCompoundOrEmpty(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public Optional<CompoundTag> getCompound(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }
    public String getStringOr(int i, String fallback) {
        return i >= 0 && i < size() && get(i) instanceof StringTag s ? s.value() : fallback;
    }
    public Optional<String> getString(int i) {
        return i >= 0 && i < size() ? get(i).asString() : Optional.empty();
    }
    public int getIntOr(int i, int fallback) {
        return i >= 0 && i < size() ? get(i).asInt().orElse(fallback) : fallback;
    }
    public double getDoubleOr(int i, double fallback) {
        return i >= 0 && i < size() ? get(i).asDouble().orElse(fallback) : fallback;
    }
    public float getFloatOr(int i, float fallback) {
        return i >= 0 && i < size() ? get(i).asFloat().orElse(fallback) : fallback;
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() {
        List<Tag> out = new ArrayList<>(list.size());
        for (Tag t : list) out.add(t.copy());
        return new ListTag(out);
    }
    @Override public Optional<ListTag> asList() { return Optional.of(this); }
}
