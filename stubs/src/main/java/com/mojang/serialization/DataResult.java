// Stand-in for DataFixerUpper's DataResult: written from this mod's calls, not the real class.
package com.mojang.serialization;

public class DataResult<T> {
}
