// Stand-in for Minecraft's ClearAllStatusEffectsConsumeEffect: written from this mod's calls, not the real class.
package net.minecraft.world.item.consume_effects;

public class ClearAllStatusEffectsConsumeEffect {
}
