/*
 * A flower-like wild crop that stands only on dirt-tagged blocks or farmland and breaks when the
 * block below stops holding it. Its stew effect and seconds pass straight to FlowerBlock. Bone
 * meal is always accepted and succeeds four times in five. A success counts nearby copies and, if
 * there are fewer than ten, places one copy in a free random cell next to it.
 */
package com.melrodex.compat.fd;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Farmer's Delight の WildCropBlock と同じ働きの自前版: 野生の作物。花と同じく怪しいシチューの
 * 材料になり（効果と秒数）、骨粉で近くに株を増やす。ドロップはルートテーブルから。
 */
public class WildCropBlock extends FlowerBlock implements BonemealableBlock {
    /**
     * 12 px wide, centred from 2 to 14 on X and Z, and 13 px tall.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 13, 14);
    /** Bone meal stops spreading once this many stand within ±4 blocks across and ±1 up or down. */
    private static final int CROWD = 10;

    public WildCropBlock(Holder<MobEffect> stewEffect, int effectSeconds, BlockBehaviour.Properties properties) {
        super(stewEffect, effectSeconds, properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState soil = level.getBlockState(pos.below());
        return soil.is(BlockTags.DIRT) || soil.is(Blocks.FARMLAND);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction dir, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only a change from below is checked; side neighbours never remove it. A lost soil turns
        // it to air.
        return dir == Direction.DOWN && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Always true, so bone meal is spent on every try, including failed rolls and crowded
        // patches where nothing spreads.
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // nextFloat is in 0..1, so this passes for 80% of tries.
        return random.nextFloat() < 0.8F;
    }

    /** Spreads one copy to a free cell nearby, unless the patch is already crowded. */
    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // The 9 × 3 × 9 = 243 cells include this block itself. It stops as soon as the tenth copy
        // is found, so itself plus nine others blocks spreading.
        int near = 0;
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    if (level.getBlockState(pos.offset(dx, dy, dz)).is(this) && ++near >= CROWD) {
                        return;
                    }
                }
            }
        }
        // Each try picks an offset of -1..1 on each axis, so one of 26 neighbours or the block
        // itself, which is never air. After 8 failed tries nothing is placed.
        for (int tries = 0; tries < 8; tries++) {
            BlockPos spot = pos.offset(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1);
            if (level.getBlockState(spot).isAir() && state.canSurvive(level, spot)) {
                // UPDATE_CLIENTS sends the new block to clients without notifying neighbours.
                level.setBlock(spot, state, Block.UPDATE_CLIENTS);
                return;
            }
        }
    }
}
