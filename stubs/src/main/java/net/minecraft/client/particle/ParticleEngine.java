// Stand-in for Minecraft's ParticleEngine: written from this mod's calls, not the real class.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

/** The particle providers by type and the live particles, ticked each client tick. */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final TextureAtlas atlas = new TextureAtlas(Identifier.withDefaultNamespace("textures/atlas/particles.png"));
    private final RandomSource random = RandomSource.create();

    /** Registers a provider made from the type's sprites (one sprite per type in the stand-in). */
    public <T extends ParticleOptions> void register(ParticleType<T> type, Identifier id,
                                                     Function<SpriteSet, ParticleProvider<T>> factory) {
        TextureAtlasSprite sprite = atlas.getSprite(id);
        SpriteSet sprites = new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                return sprite;
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return sprite;
            }

            @Override
            public TextureAtlasSprite first() {
                return sprite;
            }
        };
        providers.put(type, factory.apply(sprites));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> @Nullable Particle createParticle(ParticleType<T> type, T options, ClientLevel level,
                                                                         double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(type);
        if (provider == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        // Joins the live list at once, with no cap on the count, where the real engine queues new
        // particles until its next tick and limits them.
        if (particle != null) particles.add(particle);
        return particle;
    }

    public void tick() {
        particles.forEach(Particle::tick);
        particles.removeIf(p -> !p.isAlive());
    }

    public List<Particle> particles() {
        return particles;
    }
}
