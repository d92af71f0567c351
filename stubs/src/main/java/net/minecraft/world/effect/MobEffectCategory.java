// Stand-in for Minecraft's MobEffectCategory: written from this mod's calls, not the real class.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
