// Stand-in for Minecraft's ValueOutput: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** Where an entity or block entity writes its saved values (see TagValueOutput). */
public interface ValueOutput {
    /** Writes the value under key (nothing when it fails to encode). */
    <T> void store(String key, Codec<T> codec, T value);
    /** Writes the value's entries straight into this output, beside the others. */
    <T> void store(MapCodec<T> codec, T value);
    void discard(String key);
}
