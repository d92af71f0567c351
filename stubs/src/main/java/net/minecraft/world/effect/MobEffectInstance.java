// Stand-in for Minecraft's MobEffectInstance: written from this mod's calls, not the real class.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
