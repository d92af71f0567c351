// Stand-in for DataFixerUpper's RecordCodecBuilder: written from this mod's calls, not the real class.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
