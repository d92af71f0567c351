/*
 * Consumable food item whose eating time is fixed per item at construction, with 44 ticks when
 * none is given.
 */
package com.melrodex.item;

import com.melrodex.compat.fd.ConsumableItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Chewy: mochi items take a per-item time to eat, 44 ticks by default. */
public class MochiFoodItem extends ConsumableItem {
    /**
     * Per-item eating time in ticks, returned for every stack and user alike.
     */
    private final int useDuration;

    public MochiFoodItem(Properties properties, int useDuration) {
        super(properties, true);
        this.useDuration = useDuration;
    }

    public MochiFoodItem(Properties properties) {
        // Items built without a duration, such as plain mochi, take 44 ticks to eat.
        this(properties, 44);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return this.useDuration;
    }
}
