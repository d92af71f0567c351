// Stand-in for Minecraft's CatSoundVariant: written from this mod's calls, not the real class.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** A cat voice: the sounds of adult and baby cats. */
public record CatSoundVariant(CatSoundSet adultSounds, CatSoundSet babySounds) {
    public record CatSoundSet(Holder<SoundEvent> ambientSound, Holder<SoundEvent> strayAmbientSound,
            Holder<SoundEvent> purrSound, Holder<SoundEvent> purreowSound, Holder<SoundEvent> hissSound) {
    }
}
