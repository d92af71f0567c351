// Stand-in for Minecraft's SoundInstance: written from this mod's calls, not the real class.
package net.minecraft.client.resources.sounds;

public class SoundInstance {
}
