// Stand-in for Minecraft's SoundSource: written from this mod's calls, not the real class.
package net.minecraft.sounds;

public class SoundSource {
}
