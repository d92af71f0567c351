// Stand-in for Minecraft's SoundInstance: written from this mod's calls, not the real class.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound to be played: what, where, how loud; the stand-in sound manager plays no audio. */
public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    Identifier getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    boolean isLooping();

    int getDelay();

    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
