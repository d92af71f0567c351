package com.melrodex.platform;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.effect.MobEffectInstance;

/**
 * Effect instances that milk must not strip. Held weakly, so marked instances do not outlive
 * their use.
 */
public final class MilkProof {
    /**
     * WeakHashMap matches entries by equals and hashCode, not identity, and is not thread-safe, so
     * both accessors lock.
     */
    private static final Set<MobEffectInstance> INSTANCES =
            Collections.newSetFromMap(new WeakHashMap<>());

    private MilkProof() {}

    public static synchronized void add(MobEffectInstance instance) {
        INSTANCES.add(instance);
    }

    public static synchronized boolean contains(MobEffectInstance instance) {
        return INSTANCES.contains(instance);
    }
}
