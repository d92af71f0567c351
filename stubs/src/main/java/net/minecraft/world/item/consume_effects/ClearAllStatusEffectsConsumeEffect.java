// Stand-in for Minecraft's ClearAllStatusEffectsConsumeEffect: written from this mod's calls, not the real class.
package net.minecraft.world.item.consume_effects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Milk's effect: clears every status effect. */
public record ClearAllStatusEffectsConsumeEffect() implements ConsumeEffect {
    public static final ClearAllStatusEffectsConsumeEffect INSTANCE = new ClearAllStatusEffectsConsumeEffect();

    @Override
    public boolean apply(Level level, ItemStack stack, LivingEntity entity) {
        return entity.removeAllEffects();
    }
}
