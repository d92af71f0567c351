// Stand-in for Minecraft's Criterion: written from this mod's calls, not the real class.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.Identifier;

/** One condition of an advancement: the trigger that completes it (trigger conditions are not read). */
public record Criterion(Identifier trigger) {
    public static final Codec<Criterion> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("trigger").forGetter(Criterion::trigger)
    ).apply(i, Criterion::new));
}
