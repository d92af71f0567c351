/*
 * Holds an item registry key and builds stacks from it: createItem calls the protected
 * constructor, which rejects keys outside the item registry, while toStack, toStack(count) and
 * asItem all go through get(), each toStack making a new ItemStack.
 */
package com.melrodex.platform.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * A {@link DeferredHolder} specialised for {@link Item}, so callers get an
 * {@link ItemLike} without a cast.
 */
public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    public static <T extends Item> DeferredItem<T> createItem(ResourceKey<Item> key) {
        return new DeferredItem<>(key);
    }

    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
        // Java requires super to run first, so this check fires only after DeferredHolder has
        // received the key.
        if (!key.isFor(Registries.ITEM)) {
            throw new IllegalArgumentException("Not an item key: " + key);
        }
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return new ItemStack(get(), count);
    }

    @Override
    public Item asItem() {
        return get();
    }
}
