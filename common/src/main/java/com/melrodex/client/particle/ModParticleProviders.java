/*
 * Registers a provider for each mod particle type and defines the particles those providers build.
 * Each provider ignores the particle options and random source and passes position, velocity and
 * the type's sprite set straight to the matching constructor. Every particle extends Base, which
 * picks its sprite, fades out the last third of its life in tick and then calls shape, the
 * per-kind hook that changes size, colour or even velocity each tick. Each subclass constructor
 * sets lifetime and size through life, then colour, gravity, friction and glow.
 */
package com.melrodex.client.particle;

import com.melrodex.platform.client.event.RegisterParticleProvidersEvent;
import com.melrodex.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * The providers for every {@link ModParticles} entry. Each particle takes the velocity its emitter
 * gives, except the impact ring, which reads its strength from {@code xd}.
 */
public final class ModParticleProviders {
    /** Packed light for particles that glow on their own. */
    private static final int FULL_BRIGHT = 0xF000F0;

    private ModParticleProviders() {
    }

    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.MOCHI_BIT.get(), sprites -> provider(sprites, MochiBit::new));
        event.registerSpriteSet(ModParticles.TEMIZU.get(), sprites -> provider(sprites, Temizu::new));
        event.registerSpriteSet(ModParticles.GOLD_SPARKLE.get(), sprites -> provider(sprites, GoldSparkle::new));
        event.registerSpriteSet(ModParticles.IMPACT_RING.get(), sprites -> provider(sprites, ImpactRing::new));
        event.registerSpriteSet(ModParticles.STEAM_PUFF.get(), sprites -> provider(sprites, SteamPuff::new));
        event.registerSpriteSet(ModParticles.UME_PETAL.get(), sprites -> provider(sprites, UmePetal::new));
        event.registerSpriteSet(ModParticles.INK.get(), sprites -> provider(sprites, Ink::new));
        event.registerSpriteSet(ModParticles.HINOKO.get(), sprites -> provider(sprites, Hinoko::new));
        event.registerSpriteSet(ModParticles.KOMA_SPARK.get(), sprites -> provider(sprites, KomaSpark::new));
    }

    /**
     * Matches the constructor shared by every subclass, so references such as MochiBit::new fit
     * it.
     */
    private interface Factory {
        Base make(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites);
    }

    private static ParticleProvider<SimpleParticleType> provider(SpriteSet sprites, Factory factory) {
        // Every particle of a type is built from position, velocity and the captured sprite set
        // alone.
        return (options, level, x, y, z, xd, yd, zd, random) -> factory.make(level, x, y, z, xd, yd, zd, sprites);
    }

    /**
     * A camera-facing quad that keeps its emitter's velocity and fades over the last third of its
     * life. {@code animated} steps the sprite with age; otherwise one random frame is kept.
     */
    abstract static class Base extends SingleQuadParticle {
        protected final SpriteSet sprites;
        protected boolean animated;
        protected boolean bright;
        protected float baseAlpha = 1.0F;
        protected float baseSize;

        Base(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites,
             boolean animated) {
            super(level, x, y, z, xd, yd, zd, sprites.first());
            this.sprites = sprites;
            this.animated = animated;
            if (animated) {
                // Animated particles take their frame from age, which tick repeats; the others
                // keep one random frame for life.
                setSpriteFromAge(sprites);
            } else {
                setSprite(sprites.get(random));
            }
        }

        /** Sets the lifetime as a base plus up to {@code spread} random ticks, and the size. */
        protected void life(int base, int spread, float size) {
            // nextInt(spread + 1) makes the range inclusive: life(14, 10, …) gives 14 to 24 ticks.
            // A spread of zero or less gives exactly base.
            setLifetime(base + (spread > 0 ? random.nextInt(spread + 1) : 0));
            this.baseSize = size;
            // baseSize keeps the starting size, so shape scales from it each tick instead of
            // compounding.
            this.quadSize = size;
        }

        @Override
        public void tick() {
            super.tick();
            // The superclass tick can end the particle at its lifetime; returning here keeps shape
            // from running on a dead particle.
            if (!isAlive()) {
                return;
            }
            if (animated) {
                setSpriteFromAge(sprites);
            }
            // A lifetime of zero or less counts as fully spent, which makes the particle
            // transparent instead of dividing by zero.
            float life = lifetime <= 0 ? 1.0F : (float) age / lifetime;
            // Alpha holds at baseAlpha until two thirds of life, then falls linearly: at life 0.8
            // it is (1 - 0.8) * 3 = 0.6 of baseAlpha, reaching 0 at the end.
            setAlpha(baseAlpha * Mth.clamp((1.0F - life) * 3.0F, 0.0F, 1.0F));
            // super.tick has already moved the particle, so velocity changes made in shape take
            // effect on the next tick.
            shape(life);
        }

        /** Size and colour over life, 0 to 1. */
        protected void shape(float life) {
        }

        @Override
        protected int getLightColor(float partialTick) {
            return bright ? FULL_BRIGHT : super.getLightColor(partialTick);
        }
    }

    /** White crumbs flung off the mochi, falling under gravity. */
    static final class MochiBit extends Base {
        MochiBit(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites, false);
            // Lives 14 to 24 ticks at size 0.05 to 0.09, in a near white with slightly less green
            // and blue.
            life(14, 10, 0.05F + random.nextFloat() * 0.04F);
            float shade = 0.92F + random.nextFloat() * 0.08F;
            setColor(shade, shade * 0.98F, shade * 0.94F);
            this.gravity = 0.9F;
            this.friction = 0.96F;
        }
    }

    /** Water droplets thrown up from the temizu hand, falling back. */
    static final class Temizu extends Base {
        Temizu(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites, false);
            life(12, 8, 0.04F + random.nextFloat() * 0.02F);
            setColor(0.62F, 0.80F, 1.0F);
            this.baseAlpha = 0.8F;
            this.gravity = 1.0F;
            this.friction = 0.98F;
        }
    }

    /** Gold twinkles: full bright, drifting with the given velocity, pulsing in size. */
    static final class GoldSparkle extends Base {
        private final float phase;

        GoldSparkle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites, true);
            life(16, 12, 0.06F + random.nextFloat() * 0.05F);
            setColor(1.0F, 0.84F + random.nextFloat() * 0.1F, 0.35F);
            this.bright = true;
            this.gravity = 0.0F;
            this.friction = 0.92F;
            // A random phase keeps neighbouring sparkles from pulsing in step.
            this.phase = random.nextFloat() * Mth.TWO_PI;
        }

        @Override
        protected void shape(float life) {
            // The pulse swings between 0.5 and 1.0 of baseSize and the whole is halved over life,
            // so at the end the size is 0.25 to 0.5 of baseSize.
            quadSize = baseSize * (0.75F + 0.25F * Mth.sin(age * 0.9F + phase)) * (1.0F - life * 0.5F);
        }
    }

    /**
     * A flat ring that spreads from the hit point. Strength comes in {@code xd} (0 plain, 0.6 a top,
     * 1 a perfect or iron hit, 2 a finished usu); the ring itself stays put.
     */
    static final class ImpactRing extends Base {
        private final float strength;

        ImpactRing(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            // The superclass gets zero velocity; xd is kept only as strength, with negative values
            // counting as 0.
            super(level, x, y, z, 0, 0, 0, sprites, true);
            this.strength = (float) Math.max(0.0, xd);
            // Lifetime grows with strength: 8 ticks plain, 8 + round(2.4) = 10 at 0.6, 12 at 1 and
            // 16 at 2.
            life(8 + Math.round(strength * 4), 0, 0.2F);
            this.hasPhysics = false;
            this.gravity = 0.0F;
            this.friction = 1.0F;
            // Velocity is cleared again after the superclass constructor, so the ring stays put
            // whatever that constructor set.
            this.xd = 0.0;
            this.yd = 0.0;
            this.zd = 0.0;
            this.bright = strength >= 1.0F;
            if (strength >= 1.0F) {
                setColor(1.0F, 0.9F, 0.55F);
            } else {
                setColor(1.0F, 1.0F, 1.0F);
            }
            // Starting opacity is 0.6 plain, 0.72 at 0.6, 0.8 at 1 and the 1.0 cap from 2 up.
            this.baseAlpha = 0.6F + Math.min(0.4F, strength * 0.2F);
        }

        @Override
        protected void shape(float life) {
            // Eases out to its widest: 0.8 blocks plain, 2.2 at strength 2.
            float ease = 1.0F - (1.0F - life) * (1.0F - life);
            // At half life ease is 1 - 0.25 = 0.75, so a plain ring measures 0.2 + 0.6 × 0.75 =
            // 0.65.
            quadSize = baseSize + (0.6F + 0.7F * strength) * ease;
        }
    }

    /** Steam rising from hot rice and mochi, swelling as it thins out. */
    static final class SteamPuff extends Base {
        SteamPuff(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites, true);
            life(22, 14, 0.12F + random.nextFloat() * 0.08F);
            setColor(0.96F, 0.96F, 0.96F);
            this.baseAlpha = 0.45F;
            // Negative gravity makes the puff rise, and with hasPhysics off it passes through
            // blocks instead of stopping against them.
            this.gravity = -0.04F;
            this.friction = 0.95F;
            this.hasPhysics = false;
        }

        @Override
        protected void shape(float life) {
            // Size grows linearly to 2.5 times its start while the inherited fade thins it over
            // the last third.
            quadSize = baseSize * (1.0F + life * 1.5F);
        }
    }

    /** Plum petals drifting down, swaying side to side as they fall. */
    static final class UmePetal extends Base {
        private final float phase;
        private final float sway;

        UmePetal(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites, false);
            life(60, 40, 0.07F + random.nextFloat() * 0.04F);
            setColor(1.0F, 0.72F + random.nextFloat() * 0.1F, 0.80F + random.nextFloat() * 0.08F);
            this.gravity = 0.04F;
            this.friction = 0.97F;
            this.phase = random.nextFloat() * Mth.TWO_PI;
            this.sway = 0.004F + random.nextFloat() * 0.004F;
        }

        @Override
        protected void shape(float life) {
            // This shape steers rather than resizes: each tick adds a sideways push of up to sway
            // (0.004 to 0.008) on x and 0.6 of that on z, at different rates.
            xd += Mth.sin(age * 0.17F + phase) * sway;
            zd += Mth.cos(age * 0.13F + phase) * sway * 0.6F;
            // A falling petal never drops faster than a slow drift.
            if (yd < -0.06) {
                yd = -0.06;
            }
        }
    }

    /** Black ink spattered from the brush, dropping fast. */
    static final class Ink extends Base {
        Ink(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites, false);
            life(10, 8, 0.07F + random.nextFloat() * 0.07F);
            // k between 0.06 and 0.10 gives near black, with blue 10 percent above red and green
            // 10 percent below it.
            float k = 0.06F + random.nextFloat() * 0.04F;
            setColor(k, k * 0.9F, k * 1.1F);
            this.gravity = 0.8F;
            this.friction = 0.95F;
        }
    }

    /** Glowing embers rising from the fire, flickering and cooling from orange to red. */
    static final class Hinoko extends Base {
        private final float phase;

        Hinoko(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites, false);
            life(20, 20, 0.03F + random.nextFloat() * 0.03F);
            this.bright = true;
            this.gravity = -0.02F;
            this.friction = 0.93F;
            this.phase = random.nextFloat() * Mth.TWO_PI;
            setColor(1.0F, 0.6F, 0.2F);
        }

        @Override
        protected void shape(float life) {
            // Red stays full while green falls from 0.6 to 0.22 and blue from 0.2 to 0.05, so the
            // ember cools from orange towards red; its size flickers between 0.6 and 1.0 of
            // baseSize.
            setColor(1.0F, Mth.lerp(life, 0.6F, 0.22F), Mth.lerp(life, 0.2F, 0.05F));
            quadSize = baseSize * (0.8F + 0.2F * Mth.sin(age * 1.3F + phase));
            xd += Mth.sin(age * 0.3F + phase) * 0.002F;
        }
    }

    /** Sparks off an iron rim: bright, quick and falling. */
    static final class KomaSpark extends Base {
        KomaSpark(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites, false);
            // Lives 6 to 12 ticks, the shortest of these particles.
            life(6, 6, 0.025F + random.nextFloat() * 0.02F);
            this.bright = true;
            this.gravity = 1.0F;
            this.friction = 0.9F;
            setColor(1.0F, 0.88F, 0.55F);
        }

        @Override
        protected void shape(float life) {
            // Cools like Hinoko, green 0.88 to 0.45 and blue 0.55 to 0.1, but keeps its starting
            // size.
            setColor(1.0F, Mth.lerp(life, 0.88F, 0.45F), Mth.lerp(life, 0.55F, 0.1F));
        }
    }
}
