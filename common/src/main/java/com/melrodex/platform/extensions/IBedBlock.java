package com.melrodex.platform.extensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A block an entity can sleep on.
 */
public interface IBedBlock {
    /** Whether this block counts as a bed for the given sleeper. */
    boolean isBed(BlockState state, BlockGetter level, BlockPos pos, @Nullable LivingEntity sleeper);

    /** Set if the bed is occupied or not. */
    void setBedOccupied(BlockState state, Level level, BlockPos pos, LivingEntity sleeper, boolean occupied);

    /** Returns the direction representing the bed's orientation. */
    Direction getBedDirection(BlockState state, LevelReader level, BlockPos pos);
}
