package com.melrodex.platform.extensions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lets a block supply its explosion resistance per explosion.
 */
public interface IExplosionResistantBlock {

    /**
     * Computes this block's resistance against the given explosion.
     *
     * @param state the block state
     * @param level the level
     * @param pos the block position
     * @param explosion the explosion
     * @return the explosion resistance to use
     */
    float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion);
}
