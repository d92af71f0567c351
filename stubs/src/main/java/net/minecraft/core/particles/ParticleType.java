// Stand-in for Minecraft's ParticleType: written from this mod's calls, not the real class.
package net.minecraft.core.particles;

/** A kind of particle; alwaysShow ones ignore the client's particle setting. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }

    /**
     * Minecraft's ParticleType also declares codec and stream codec methods, which this stub
     * leaves out.
     */
    public boolean getOverrideLimiter() { return overrideLimiter; }
}
