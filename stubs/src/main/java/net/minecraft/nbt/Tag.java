// Stand-in for Minecraft's Tag: written from this mod's calls, not the real class.
package net.minecraft.nbt;

import java.util.Optional;

/** One NBT value. */
public sealed interface Tag permits EndTag, NumericTag, StringTag, ByteArrayTag, IntArrayTag, LongArrayTag, ListTag, CompoundTag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    /**
     * The game's Tag can also write itself to a stream, report its size and accept visitors; this
     * stub keeps only the id, the copy and the typed reads.
     */
    byte getId();
    Tag copy();

    default Optional<String> asString() { return Optional.empty(); }
    default Optional<Number> asNumber() { return Optional.empty(); }
    default Optional<Integer> asInt() { return asNumber().map(Number::intValue); }
    default Optional<Long> asLong() { return asNumber().map(Number::longValue); }
    default Optional<Double> asDouble() { return asNumber().map(Number::doubleValue); }
    default Optional<Float> asFloat() { return asNumber().map(Number::floatValue); }
    default Optional<CompoundTag> asCompound() { return Optional.empty(); }
    default Optional<ListTag> asList() { return Optional.empty(); }
}
