// Stand-in for DataFixerUpper's RecordBuilder: written from this mod's calls, not the real class.
package com.mojang.serialization;

public class RecordBuilder<T> {
}
