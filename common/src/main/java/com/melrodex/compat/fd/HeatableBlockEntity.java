/*
 * One default method that any block entity can take on to ask whether it is heated. It reads only
 * the block states and tags below the position and keeps no state of its own.
 */
package com.melrodex.compat.fd;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Farmer's Delight の HeatableBlockEntity と同じ判定の自前版。真下が熱源（{@link FarmersDelight#HEAT_SOURCES}）
 * なら熱い。真下が熱を伝えるブロック（{@link FarmersDelight#HEAT_CONDUCTORS}）で、その下が熱源でも熱い。
 */
public interface HeatableBlockEntity {

    /** Whether the block at {@code pos} is heated from below. */
    default boolean isHeated(Level level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        if (below.is(FarmersDelight.HEAT_SOURCES)) {
            // A source directly below decides alone: an unlit one returns false without looking
            // further down.
            return lit(below);
        }
        // Only one conductor may bridge the gap; a conductor on a conductor on a source two blocks
        // further down is not heated.
        if (below.is(FarmersDelight.HEAT_CONDUCTORS)) {
            BlockState source = level.getBlockState(pos.below(2));
            return source.is(FarmersDelight.HEAT_SOURCES) && lit(source);
        }
        return false;
    }

    /** A heat source with a LIT property counts only while lit; one without it is always hot. */
    private static boolean lit(BlockState state) {
        return !state.hasProperty(BlockStateProperties.LIT) || state.getValue(BlockStateProperties.LIT);
    }
}
