// Stand-in for DataFixerUpper's MapLike: written from this mod's calls, not the real class.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public interface MapLike<T> {
    T get(T key);
    T get(String key);
    Stream<Pair<T, T>> entries();

    /** A map view over a list of entries, keys compared with equals. */
    static <T> MapLike<T> forEntries(List<Pair<T, T>> entries, DynamicOps<T> ops) {
        return new MapLike<>() {
            @Override public T get(T key) {
                for (Pair<T, T> e : entries) if (Objects.equals(e.getFirst(), key)) return e.getSecond();
                return null;
            }
            @Override public T get(String key) {
                for (Pair<T, T> e : entries) {
                    if (ops.getStringValue(e.getFirst()).result().map(key::equals).orElse(false)) return e.getSecond();
                }
                return null;
            }
            @Override public Stream<Pair<T, T>> entries() { return entries.stream(); }
            @Override public String toString() { return "MapLike" + entries; }
        };
    }
}
