// Stand-in for Minecraft's TagValueInput: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** A ValueInput over a CompoundTag. */
public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag input) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.ops = lookup.createSerializationContext(NbtOps.INSTANCE);
        this.input = input;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag input) {
        return new TagValueInput(reporter, lookup, input);
    }

    @Override public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) return Optional.empty();
        // On a parse error this stub gives empty, while the game's version returns whatever
        // partial value the codec produced.
        return codec.parse(ops, tag).ifError(e -> reporter.report("Failed to read " + key + ": " + e.message())).result();
    }
    @Override public <T> Optional<T> read(MapCodec<T> codec) {
        return ops.getMap(input).flatMap(map -> codec.decode(ops, map))
                .ifError(e -> reporter.report("Failed to read entries: " + e.message())).result();
    }
    @Override public HolderLookup.Provider lookup() { return lookup; }
}
