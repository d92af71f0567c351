// Stand-in for DataFixerUpper's MapEncoder: written from this mod's calls, not the real class.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface MapEncoder<A> {
    <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);
    <T> Stream<T> keys(DynamicOps<T> ops);
}
