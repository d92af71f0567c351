// Stand-in for Minecraft's SimpleParticleType: written from this mod's calls, not the real class.
package net.minecraft.core.particles;

public class SimpleParticleType {
}
