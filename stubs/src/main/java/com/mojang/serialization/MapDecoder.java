// Stand-in for DataFixerUpper's MapDecoder: written from this mod's calls, not the real class.
package com.mojang.serialization;

public interface MapDecoder<A> {
    <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);
}
