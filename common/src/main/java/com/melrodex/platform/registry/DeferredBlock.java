/*
 * A block-typed holder whose constructor checks that the key belongs to the block registry. The
 * block register can therefore return it cast to DeferredBlock, and a wrong key fails when the
 * holder is made rather than later.
 */
package com.melrodex.platform.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

/**
 * A {@link DeferredHolder} specialised for {@link Block}, so callers get the block's own type
 * from {@link #get()} without a cast.
 */
public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
    /**
     * Public factory; the constructor itself is protected.
     */
    public static <T extends Block> DeferredBlock<T> createBlock(ResourceKey<Block> key) {
        return new DeferredBlock<>(key);
    }

    protected DeferredBlock(ResourceKey<Block> key) {
        super(key);
        // Like DeferredItem, keys of other registries fail here rather than at lookup.
        if (!key.isFor(Registries.BLOCK)) {
            throw new IllegalArgumentException("Not a block key: " + key);
        }
    }
}
