// Stand-in for DataFixerUpper's DynamicOps: written from this mod's calls, not the real class.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** A data format (NBT, JSON...) as seen by codecs. */
public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number value);
    T createString(String value);
    T createList(Stream<T> values);
    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
    DataResult<T> mergeToList(T list, T value);
    DataResult<T> mergeToMap(T map, T key, T value);
    T remove(T input, String key);
    <U> U convertTo(DynamicOps<U> outOps, T input);

    default T emptyMap() { return createMap(Stream.empty()); }
    default T emptyList() { return createList(Stream.empty()); }
    default T createByte(byte value) { return createNumeric(value); }
    default T createShort(short value) { return createNumeric(value); }
    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }
    default T createBoolean(boolean value) { return createByte((byte) (value ? 1 : 0)); }
    default T createMap(Map<T, T> map) { return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()))); }
    default T createIntList(IntStream values) { return createList(values.mapToObj(this::createInt)); }
    default T createLongList(LongStream values) { return createList(values.mapToObj(this::createLong)); }
    default T createByteList(java.nio.ByteBuffer bytes) {
        List<T> list = new ArrayList<>();
        java.nio.ByteBuffer view = bytes.duplicate();
        while (view.hasRemaining()) list.add(createByte(view.get()));
        return createList(list.stream());
    }

    default Number getNumberValue(T input, Number fallback) { return getNumberValue(input).result().orElse(fallback); }
    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }
    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            List<T> items = s.toList();
            int[] out = new int[items.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(items.get(i));
                if (n.isError()) return DataResult.error(() -> "Not an int list: " + input);
                out[i] = n.getOrThrow().intValue();
            }
            return DataResult.success(IntStream.of(out));
        });
    }
    default DataResult<LongStream> getLongStream(T input) {
        return getIntStream(input).flatMap(s -> DataResult.success(s.asLongStream()));
    }
    default DataResult<java.nio.ByteBuffer> getByteBuffer(T input) {
        return getIntStream(input).map(s -> {
            int[] ints = s.toArray();
            byte[] b = new byte[ints.length];
            for (int i = 0; i < b.length; i++) b[i] = (byte) ints[i];
            return java.nio.ByteBuffer.wrap(b);
        });
    }
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(s -> MapLike.forEntries(s.toList(), this));
    }
    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        DataResult<T> result = DataResult.success(map);
        for (Pair<T, T> e : values.entries().toList()) result = result.flatMap(m -> mergeToMap(m, e.getFirst(), e.getSecond()));
        return result;
    }
    /**
     * A null prefix succeeds here, unlike DataFixerUpper, whose mergeToPrimitive accepts only a
     * prefix equal to empty() and gives an error for anything else.
     */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (prefix == null || prefix.equals(empty())) return DataResult.success(value);
        return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
    }
    /**
     * Gives the raw value, or null for a missing key or a non-map input, unlike DataFixerUpper's
     * get, which returns a DataResult holding an error in those cases.
     */
    default T get(T input, String key) { return getMap(input).result().map(m -> m.get(key)).orElse(null); }
    default RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }

    /** Helpers for convertTo: copy a list or map value into another format. */
    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).result().orElse(Stream.empty()).map(e -> convertTo(outOps, e)));
    }
    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        return outOps.createMap(getMapValues(input).result().orElse(Stream.empty())
                .map(e -> Pair.of(convertTo(outOps, e.getFirst()), convertTo(outOps, e.getSecond()))));
    }
}
