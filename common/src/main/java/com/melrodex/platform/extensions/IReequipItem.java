package com.melrodex.platform.extensions;

import net.minecraft.world.item.ItemStack;

/**
 * Decides whether swapping from one stack to another plays the re-equip animation.
 */
public interface IReequipItem {
    /**
     * Returning false keeps the held item steady across the swap.
     */
    boolean shouldCauseReequipAnimation(ItemStack from, ItemStack to, boolean slotChanged);
}
