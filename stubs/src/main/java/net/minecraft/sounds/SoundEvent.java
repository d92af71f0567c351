// Stand-in for Minecraft's SoundEvent: written from this mod's calls, not the real class.
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.resources.Identifier;

/** A sound by id; variable-range sounds carry further when louder. */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) { return new SoundEvent(location, Optional.empty()); }

}
