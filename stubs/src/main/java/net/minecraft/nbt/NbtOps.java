// Stand-in for Minecraft's NbtOps: written from this mod's calls, not the real class.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** Codecs over NBT tags. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }
    /**
     * Keeps the boxed type, so an Integer gives an IntTag and a Short a ShortTag; Minecraft's
     * NbtOps turns every Number into a DoubleTag.
     */
    @Override public Tag createNumeric(Number n) {
        if (n instanceof Integer i) return IntTag.valueOf(i);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        if (n instanceof Short s) return ShortTag.valueOf(s);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(n.doubleValue());
    }
    @Override public Tag createByte(byte v) { return ByteTag.valueOf(v); }
    @Override public Tag createShort(short v) { return ShortTag.valueOf(v); }
    @Override public Tag createInt(int v) { return IntTag.valueOf(v); }
    @Override public Tag createLong(long v) { return LongTag.valueOf(v); }
    @Override public Tag createFloat(float v) { return FloatTag.valueOf(v); }
    @Override public Tag createDouble(double v) { return DoubleTag.valueOf(v); }
    @Override public Tag createString(String v) { return StringTag.valueOf(v); }
    @Override public Tag createIntList(IntStream v) { return new IntArrayTag(v.toArray()); }
    @Override public Tag createLongList(LongStream v) { return new LongArrayTag(v.toArray()); }
    @Override public Tag createByteList(ByteBuffer v) {
        byte[] b = new byte[v.remaining()];
        v.duplicate().get(b);
        return new ByteArrayTag(b);
    }
    /**
     * Always builds a ListTag, keeping every element as its own tag; Minecraft's NbtOps packs a
     * stream of only bytes, ints or longs into the matching array tag.
     */
    @Override public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }
    @Override public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(e -> tag.put(e.getFirst().asString().orElseThrow(), e.getSecond()));
        return tag;
    }

    @Override public DataResult<Number> getNumberValue(Tag in) {
        return in.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + in));
    }
    @Override public DataResult<String> getStringValue(Tag in) {
        return in instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + in);
    }
    @Override public DataResult<Stream<Tag>> getStream(Tag in) {
        if (in instanceof ListTag l) return DataResult.success(l.stream());
        if (in instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsArray()).mapToObj(IntTag::valueOf));
        if (in instanceof LongArrayTag a) return DataResult.success(Arrays.stream(a.getAsArray()).mapToObj(LongTag::valueOf));
        if (in instanceof ByteArrayTag a) {
            byte[] b = a.getAsArray();
            return DataResult.success(IntStream.range(0, b.length).mapToObj(i -> ByteTag.valueOf(b[i])));
        }
        return DataResult.error(() -> "Not a list: " + in);
    }
    @Override public DataResult<IntStream> getIntStream(Tag in) {
        return in instanceof IntArrayTag a ? DataResult.success(Arrays.stream(a.getAsArray())) : DynamicOps.super.getIntStream(in);
    }
    @Override public DataResult<LongStream> getLongStream(Tag in) {
        return in instanceof LongArrayTag a ? DataResult.success(Arrays.stream(a.getAsArray())) : DynamicOps.super.getLongStream(in);
    }
    @Override public DataResult<ByteBuffer> getByteBuffer(Tag in) {
        return in instanceof ByteArrayTag a ? DataResult.success(ByteBuffer.wrap(a.getAsArray())) : DynamicOps.super.getByteBuffer(in);
    }
    @Override public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag in) {
        if (in instanceof CompoundTag c) {
            return DataResult.success(c.entrySet().stream().map(e -> Pair.of((Tag) StringTag.valueOf(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a map: " + in);
    }
    @Override public DataResult<Tag> mergeToList(Tag list, Tag value) {
        if (list instanceof EndTag) { ListTag l = new ListTag(); l.add(value); return DataResult.success(l); }
        if (list instanceof ListTag l) { ListTag c = l.copy(); c.add(value); return DataResult.success(c); }
        return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
    }
    @Override public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        if (!(key instanceof StringTag s)) return DataResult.error(() -> "key is not a string: " + key, map);
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        out.put(s.value(), value);
        return DataResult.success(out);
    }
    @Override public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag c) { CompoundTag out = c.copy(); out.remove(key); return out; }
        return input;
    }
    @Override public <U> U convertTo(DynamicOps<U> out, Tag in) {
        if (out == this) { @SuppressWarnings("unchecked") U same = (U) in; return same; }
        if (in instanceof ByteTag t) return out.createByte(t.value());
        if (in instanceof ShortTag t) return out.createShort(t.value());
        if (in instanceof IntTag t) return out.createInt(t.value());
        if (in instanceof LongTag t) return out.createLong(t.value());
        if (in instanceof FloatTag t) return out.createFloat(t.value());
        if (in instanceof DoubleTag t) return out.createDouble(t.value());
        if (in instanceof StringTag t) return out.createString(t.value());
        if (in instanceof ByteArrayTag t) return out.createByteList(ByteBuffer.wrap(t.getAsArray()));
        if (in instanceof IntArrayTag t) return out.createIntList(Arrays.stream(t.getAsArray()));
        if (in instanceof LongArrayTag t) return out.createLongList(Arrays.stream(t.getAsArray()));
        if (in instanceof ListTag t) return convertList(out, t);
        if (in instanceof CompoundTag t) return convertMap(out, t);
        return out.empty();
    }
    @Override public String toString() { return "NBT"; }
}
