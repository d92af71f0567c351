// Stand-in for Minecraft's ParticleTypes: written from this mod's calls, not the real class.
package net.minecraft.core.particles;

public class ParticleTypes {
}
