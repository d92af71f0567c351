// Stand-in for Minecraft's TagKey: written from this mod's calls, not the real class.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The name of a tag of one registry; interned. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    /**
     * Interned with strong references, so keys are never released; Minecraft's TagKey uses a weak
     * interner.
     */
    private static final ConcurrentMap<TagKey<?>, TagKey<?>> VALUES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        TagKey<T> key = new TagKey<>(registry, location);
        return (TagKey<T>) VALUES.computeIfAbsent(key, k -> k);
    }

    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), TagKey::location);
    }

    /** Written as "#namespace:path". */
    public static <T> Codec<TagKey<T>> hashedCodec(ResourceKey<? extends Registry<T>> registry) {
        return Codec.STRING.comapFlatMap(s -> s.startsWith("#")
                        ? Identifier.read(s.substring(1)).map(id -> create(registry, id))
                        : DataResult.error(() -> "Not a tag id: " + s),
                t -> "#" + t.location);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> other) { return registry == other; }

    @Override public String toString() { return "TagKey[" + registry.identifier() + " / " + location + "]"; }
}
