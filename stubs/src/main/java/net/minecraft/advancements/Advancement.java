// Stand-in for Minecraft's Advancement: written from this mod's calls, not the real class.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;

/** An advancement as read from data: parent, display and named criteria (all needed for done). */
public record Advancement(Optional<Identifier> parent, Optional<DisplayInfo> display, Map<String, Criterion> criteria) {
    public static final Codec<Advancement> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.optionalFieldOf("parent").forGetter(Advancement::parent),
            DisplayInfo.CODEC.optionalFieldOf("display").forGetter(Advancement::display),
            Codec.unboundedMap(Codec.STRING, Criterion.CODEC).fieldOf("criteria").forGetter(Advancement::criteria)
    ).apply(i, Advancement::new));
}
