// Stand-in for Minecraft's CompoundTag: written from this mod's calls, not the real class.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A string-keyed NBT map; getters with a fallback return it when the key is absent or of another kind. */
public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(new Encoder<>() {
        @Override public <T> DataResult<T> encode(CompoundTag tag, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, NbtOps.INSTANCE.convertTo(ops, tag));
        }
    }, new Decoder<>() {
        @Override public <T> DataResult<Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            if (tag instanceof CompoundTag c) return DataResult.success(Pair.of(c == input ? c.copy() : c, ops.empty()));
            return DataResult.error(() -> "Not a compound tag: " + tag);
        }
    });

    private final Map<String, Tag> tags;

    /**
     * LinkedHashMap keeps insertion order for keySet, entrySet and toString; Minecraft's
     * CompoundTag uses a HashMap, whose order is unspecified.
     */
    public CompoundTag() { this(new LinkedHashMap<>()); }
    CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    public Set<String> keySet() { return tags.keySet(); }
    public Set<Map.Entry<String, Tag>> entrySet() { return tags.entrySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public Tag put(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }
    public void remove(String key) { tags.remove(key); }

    public void putByte(String key, byte v) { put(key, ByteTag.valueOf(v)); }
    public void putInt(String key, int v) { put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { put(key, FloatTag.valueOf(v)); }
    public void putDouble(String key, double v) { put(key, DoubleTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }
    public void putByteArray(String key, byte[] v) { put(key, new ByteArrayTag(v)); }

    private Optional<Number> number(String key) { Tag t = tags.get(key); return t == null ? Optional.empty() : t.asNumber(); }
    public Optional<Byte> getByte(String key) { return number(key).map(Number::byteValue); }
    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }
    public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }
    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }
    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.byteValue() != 0); }
    public Optional<String> getString(String key) { Tag t = tags.get(key); return t == null ? Optional.empty() : t.asString(); }
    public Optional<byte[]> getByteArray(String key) { return tags.get(key) instanceof ByteArrayTag t ? Optional.of(t.getAsArray()) : Optional.empty(); }
    public Optional<CompoundTag> getCompound(String key) { return tags.get(key) instanceof CompoundTag t ? Optional.of(t) : Optional.empty(); }
    public Optional<ListTag> getList(String key) { return tags.get(key) instanceof ListTag t ? Optional.of(t) : Optional.empty(); }

    public byte getByteOr(String key, byte fallback) { return getByte(key).orElse(fallback); }
    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }
    public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }
    public float getFloatOr(String key, float fallback) { return getFloat(key).orElse(fallback); }
    public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }
    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    /** Decodes the entry under key with the codec; empty when absent or unreadable. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, t).result();
    }
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).ifSuccess(t -> put(key, t));
    }

    /** Copies the other tag's entries in; compounds under the same key are merged deeply. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.merge(c);
            else put(e.getKey(), e.getValue().copy());
        }
        return this;
    }

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() {
        Map<String, Tag> out = new LinkedHashMap<>();
        tags.forEach((k, v) -> out.put(k, v.copy()));
        return new CompoundTag(out);
    }
    @Override public Optional<CompoundTag> asCompound() { return Optional.of(this); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Keys are never quoted here, while Minecraft's SNBT output quotes keys that hold characters
     * outside its plain-key set.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
