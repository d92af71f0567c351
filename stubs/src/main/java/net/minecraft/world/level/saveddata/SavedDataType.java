// Stand-in for Minecraft's SavedDataType: written from this mod's calls, not the real class.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

/** dataFixType is carried as given; the stand-in runs no data fixers. */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, Object dataFixType) {
}
