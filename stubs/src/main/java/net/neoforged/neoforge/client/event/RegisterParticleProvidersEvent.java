// Stand-in for NeoForge's RegisterParticleProvidersEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    public final Map<ParticleType<?>, SpriteParticleRegistration<?>> sprites = new LinkedHashMap<>();

    /**
     * Only records the factory, and a repeated type replaces it, unlike NeoForge, which passes it
     * to the particle engine.
     */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        sprites.put(type, registration);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
