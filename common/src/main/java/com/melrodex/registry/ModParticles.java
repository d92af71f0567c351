/*
 * Registers nine simple particle types under their ids in PARTICLES, all through the shared
 * register() helper, which differs per type only in the alwaysShow flag.
 */
package com.melrodex.registry;

import com.melrodex.platform.registry.DeferredHolder;
import com.melrodex.platform.registry.DeferredRegister;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;

/**
 * パーティクル登録。
 */
public final class ModParticles {

    /**
     * Particle types under the "melrodex" namespace.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "melrodex");

    /**
     * MOCHI_BIT and TEMIZU pass false, so they stay subject to the client's usual particle limits.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MOCHI_BIT =
            register("mochi_bit", false);
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TEMIZU =
            register("temizu", false);
    // 金色のキラキラ
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GOLD_SPARKLE =
            register("gold_sparkle", true);
    // 衝撃波リング
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> IMPACT_RING =
            register("impact_ring", true);
    // 湯気
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STEAM_PUFF =
            register("steam_puff", false);
    // 梅の花びら
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> UME_PETAL =
            register("ume_petal", false);
    // 墨の飛沫
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> INK =
            register("ink", false);
    // 火の粉
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HINOKO =
            register("hinoko", true);
    // 独楽の火花
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> KOMA_SPARK =
            register("koma_spark", true);

    /**
     * Wraps a fresh SimpleParticleType per id, with alwaysShow passed as its constructor flag; in
     * vanilla, that flag lets the client spawn the particle regardless of its distance cap and
     * reduced-particle setting. Four types pass true: GOLD_SPARKLE, IMPACT_RING, HINOKO and
     * KOMA_SPARK.
     */
    private static DeferredHolder<ParticleType<?>, SimpleParticleType> register(String id, boolean alwaysShow) {
        return PARTICLES.register(id, () -> new SimpleParticleType(alwaysShow));
    }

    private ModParticles() {
    }
}
