// Stand-in for DataFixerUpper's MapCodec: written from this mod's calls, not the real class.
package com.mojang.serialization;

public class MapCodec<T> {
}
