// Stand-in for Minecraft's SoundEvents: written from this mod's calls, not the real class.
package net.minecraft.sounds;

public class SoundEvents {
}
