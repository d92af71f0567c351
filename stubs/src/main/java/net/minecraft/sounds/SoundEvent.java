// Stand-in for Minecraft's SoundEvent: written from this mod's calls, not the real class.
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.resources.Identifier;

/** A sound by id; variable-range sounds carry further when louder. */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) { return new SoundEvent(location, Optional.empty()); }
    public static SoundEvent createFixedRangeEvent(Identifier location, float range) { return new SoundEvent(location, Optional.of(range)); }

    /** How far the sound is heard at this volume. */
    public float getRange(float volume) { return fixedRange.orElse(volume > 1 ? 16 * volume : 16); }
}
