// Stand-in for Minecraft's SoundSource: written from this mod's calls, not the real class.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE, UI
}
