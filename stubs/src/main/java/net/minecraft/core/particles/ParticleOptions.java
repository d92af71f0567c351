// Stand-in for Minecraft's ParticleOptions: written from this mod's calls, not the real class.
package net.minecraft.core.particles;

/** One particle to spawn: its type and any extra data. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
