/*
 * Lets client code register a provider for a particle type, where a Registration callback builds
 * that provider from a sprite set.
 */
package com.melrodex.platform.client.event;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/** Event for registering particle providers backed by a sprite set. */
public interface RegisterParticleProvidersEvent {
    <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, Registration<T> registration);

    interface Registration<T extends ParticleOptions> {
        /**
         * Builds the provider from the sprite set that the implementation passes in.
         */
        ParticleProvider<T> create(SpriteSet sprite);
    }
}
