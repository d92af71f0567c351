// Stand-in for Minecraft's MobEffects: written from this mod's calls, not the real class.
package net.minecraft.world.effect;

public class MobEffects {
}
