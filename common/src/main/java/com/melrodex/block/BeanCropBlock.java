/*
 * A crop that grows like the vanilla crop but reports the item passed to its constructor as its
 * seed, so a single class serves several plants, each planted from its own item.
 */
package com.melrodex.block;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * 豆・蕎麦の作物。小麦と同じに育ち、種（植えた豆）はそれぞれのアイテム。
 */
public class BeanCropBlock extends CropBlock {
    /**
     * The seed item, kept as given: the holder resolves only when asked, because items register
     * after blocks.
     */
    private final ItemLike seed;

    public BeanCropBlock(BlockBehaviour.Properties properties, ItemLike seed) {
        super(properties);
        this.seed = seed;
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return seed;
    }
}
