// Stand-in for Minecraft's ParticleType: written from this mod's calls, not the real class.
package net.minecraft.core.particles;

public class ParticleType<T> {
}
