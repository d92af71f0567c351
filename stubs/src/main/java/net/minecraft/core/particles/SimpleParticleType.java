// Stand-in for Minecraft's SimpleParticleType: written from this mod's calls, not the real class.
package net.minecraft.core.particles;

/** A particle type with no extra data; it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

    @Override public SimpleParticleType getType() { return this; }
}
