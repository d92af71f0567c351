// Stand-in for Fabric's ParticleProviderRegistry: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();
    public final Map<ParticleType<?>, PendingParticleFactory<?>> factories = new LinkedHashMap<>();

    public static ParticleProviderRegistry getInstance() { return INSTANCE; }

    /**
     * This only records the factory in this map, and nothing here hands it to the particle engine
     * as Fabric does.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) { factories.put(type, factory); }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
