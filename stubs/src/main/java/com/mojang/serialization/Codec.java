// Stand-in for DataFixerUpper's Codec: written from this mod's calls, not the real class.
package com.mojang.serialization;

public class Codec<T> {
}
