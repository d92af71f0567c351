// Stand-in for DataFixerUpper's MapLike: written from this mod's calls, not the real class.
package com.mojang.serialization;

public class MapLike<T> {
}
