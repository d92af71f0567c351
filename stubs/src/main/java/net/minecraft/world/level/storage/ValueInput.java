// Stand-in for Minecraft's ValueInput: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;

/** Where an entity or block entity reads its saved values (see TagValueInput). */
public interface ValueInput {
    /** The value under key; empty when absent or unreadable. */
    <T> Optional<T> read(String key, Codec<T> codec);
    /** The value read from the entries of this input. */
    <T> Optional<T> read(MapCodec<T> codec);
    HolderLookup.Provider lookup();
}
