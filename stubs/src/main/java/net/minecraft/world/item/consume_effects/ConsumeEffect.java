// Stand-in for Minecraft's ConsumeEffect: written from this mod's calls, not the real class.
package net.minecraft.world.item.consume_effects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Something that happens to the eater once an item is consumed; true when it did something. */
public interface ConsumeEffect {
    boolean apply(Level level, ItemStack stack, LivingEntity entity);
}
