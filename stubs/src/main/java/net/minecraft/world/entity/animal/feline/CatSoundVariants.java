// Stand-in for Minecraft's CatSoundVariants: written from this mod's calls, not the real class.
package net.minecraft.world.entity.animal.feline;

public final class CatSoundVariants {
    private CatSoundVariants() {
    }

    /** The sets of cat voices. */
    public enum SoundSet {
        CLASSIC, ROYAL
    }
}
