// Stand-in for Minecraft's TagValueOutput: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** A ValueOutput into a CompoundTag (buildResult). */
public final class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final DynamicOps<Tag> ops;
    private final CompoundTag output = new CompoundTag();

    private TagValueOutput(ProblemReporter reporter, DynamicOps<Tag> ops) {
        this.reporter = reporter;
        this.ops = ops;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(reporter, registries.createSerializationContext(NbtOps.INSTANCE));
    }

    /**
     * On an encode error these stub methods only report, while the game's versions also write any
     * partial result the codec gives.
     */
    @Override public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(ops, value).ifSuccess(tag -> output.put(key, tag))
                .ifError(e -> reporter.report("Failed to encode " + key + ": " + e.message()));
    }
    @Override public <T> void store(MapCodec<T> codec, T value) {
        codec.encode(value, ops, ops.mapBuilder()).build(ops.emptyMap())
                .ifSuccess(tag -> { if (tag instanceof CompoundTag c) c.keySet().forEach(k -> output.put(k, c.get(k))); })
                .ifError(e -> reporter.report("Failed to encode entries: " + e.message()));
    }
    @Override public void discard(String key) { output.remove(key); }

    public CompoundTag buildResult() { return output; }
}
