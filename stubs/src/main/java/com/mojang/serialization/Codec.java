// Stand-in for DataFixerUpper's Codec: written from this mod's calls, not the real class.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> extends Encoder<A>, Decoder<A> {

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return encoder.encode(input, ops, prefix); }
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return decoder.decode(ops, input); }
        };
    }

    /** A codec over one primitive kind of value. */
    private static <A> Codec<A> primitive(String name, Function<A, Function<DynamicOps<?>, Object>> enc,
                                          PrimitiveReader<A> dec) {
        return new Codec<>() {
            @SuppressWarnings("unchecked")
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return ops.mergeToPrimitive(prefix, (T) enc.apply(input).apply(ops));
            }
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return dec.read(ops, input).map(a -> Pair.of(a, ops.empty()));
            }
            @Override public String toString() { return name; }
        };
    }
    interface PrimitiveReader<A> { <T> DataResult<A> read(DynamicOps<T> ops, T input); }

    Codec<Boolean> BOOL = primitive("Bool", b -> ops -> ops.createBoolean(b), new PrimitiveReader<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); } });
    Codec<Integer> INT = primitive("Int", i -> ops -> ops.createInt(i), new PrimitiveReader<>() {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); } });
    Codec<Long> LONG = primitive("Long", l -> ops -> ops.createLong(l), new PrimitiveReader<>() {
        public <T> DataResult<Long> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::longValue); } });
    Codec<Float> FLOAT = primitive("Float", f -> ops -> ops.createFloat(f), new PrimitiveReader<>() {
        public <T> DataResult<Float> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::floatValue); } });
    Codec<Double> DOUBLE = primitive("Double", d -> ops -> ops.createDouble(d), new PrimitiveReader<>() {
        public <T> DataResult<Double> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::doubleValue); } });
    Codec<String> STRING = primitive("String", s -> ops -> ops.createString(s), new PrimitiveReader<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T in) { return ops.getStringValue(in); } });

    Codec<java.nio.ByteBuffer> BYTE_BUFFER = primitive("ByteBuffer", b -> ops -> ops.createByteList(b), new PrimitiveReader<>() {
        public <T> DataResult<java.nio.ByteBuffer> read(DynamicOps<T> ops, T in) { return ops.getByteBuffer(in); } });

    static <A> Codec<A> unit(A value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<List<A>> list(Codec<A> element, int maxSize) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                if (input.size() > maxSize) return DataResult.error(() -> "List too long: " + input.size() + " > " + maxSize);
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    // Encoding stops at the first element that fails and returns no partial value,
                    // whereas DataFixerUpper's list codec feeds every element to a list builder,
                    // joining the errors and keeping the rest.
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                    out.add(r.getOrThrow());
                }
                DataResult<T> list = DataResult.success(ops.createList(out.stream()));
                // With a non-empty prefix this stub merges the finished list through
                // mergeToPrimitive, whereas DataFixerUpper's list builder merges it into the
                // prefix with mergeToList.
                return ops.empty().equals(prefix) ? list : list.flatMap(l -> ops.mergeToPrimitive(prefix, l));
            }
            @Override public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : stream.toList()) {
                        DataResult<A> r = element.parse(ops, t);
                        // Decoding also stops at the first bad element with no partial list, while
                        // DataFixerUpper's list codec returns the elements that did decode as a
                        // partial result.
                        if (r.isError()) return DataResult.error(() -> r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    if (out.size() > maxSize) return DataResult.error(() -> "List too long: " + out.size() + " > " + maxSize);
                    return DataResult.success(Pair.of(List.copyOf(out), ops.empty()));
                });
            }
        };
    }
    static <A> Codec<List<A>> list(Codec<A> element) { return list(element, Integer.MAX_VALUE); }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> b = ops.mapBuilder();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
                    if (k.isError()) return DataResult.error(() -> k.error().get().message());
                    b.add(k.getOrThrow(), valueCodec.encodeStart(ops, e.getValue()));
                }
                return b.build(prefix);
            }
            @Override public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Pair<T, T> e : entries.toList()) {
                        DataResult<K> k = keyCodec.parse(ops, e.getFirst());
                        DataResult<V> v = valueCodec.parse(ops, e.getSecond());
                        // A bad key or value ends decoding with no partial map, while
                        // DataFixerUpper's map codecs keep the entries that decode as a partial
                        // result.
                        if (k.isError()) return DataResult.error(() -> k.error().get().message());
                        if (v.isError()) return DataResult.error(() -> v.error().get().message());
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(Pair.of(out, ops.empty()));
                });
            }
        };
    }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }
    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this); }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
    default Codec<List<A>> listOf() { return list(this); }
    default Codec<List<A>> sizeLimitedListOf(int maxSize) { return list(this, maxSize); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }
    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }
            @Override public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }
            // DataFixerUpper's mapping methods give their codecs distinct names, but this stub
            // uses the same mapped suffix for all of them.
            @Override public String toString() { return self + "[mapped]"; }
        };
    }
    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }
}
