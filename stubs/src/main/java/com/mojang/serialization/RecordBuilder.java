// Stand-in for DataFixerUpper's RecordBuilder: written from this mod's calls, not the real class.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();
    RecordBuilder<T> add(T key, T value);
    RecordBuilder<T> add(T key, DataResult<T> value);
    /** Merges the collected entries into prefix (a map or empty). */
    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, T value) { return add(ops().createString(key), value); }
    default RecordBuilder<T> add(String key, DataResult<T> value) { return add(ops().createString(key), value); }
    default <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) { return add(key, encoder.encodeStart(ops(), value)); }
    default DataResult<T> build(DataResult<T> prefix) { return prefix.flatMap(this::build); }

    /** Collects entries and builds them with ops.mergeToMap. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final List<Pair<T, T>> entries = new ArrayList<>();
        private String error;

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        @Override public DynamicOps<T> ops() { return ops; }
        @Override public RecordBuilder<T> add(T key, T value) { entries.add(Pair.of(key, value)); return this; }
        @Override public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.ifSuccess(v -> entries.add(Pair.of(key, v)))
                 .ifError(e -> error = error == null ? e.message() : error + "; " + e.message());
            return this;
        }
        /**
         * Entries and errors stay in the builder after building, so a second build repeats them,
         * unlike DataFixerUpper's builder, which starts empty again after each build.
         */
        @Override public DataResult<T> build(T prefix) {
            DataResult<T> result = ops.mergeToMap(prefix, MapLike.forEntries(entries, ops));
            if (error == null) return result;
            String msg = error;
            return result.flatMap(v -> DataResult.error(() -> msg, v));
        }
    }
}
