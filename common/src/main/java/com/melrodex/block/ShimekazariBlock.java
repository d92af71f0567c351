/*
 * A wall-hung decoration whose FACING points away from the wall it hangs on. Placement tries the
 * clicked face, then the face opposite the placer's look. It skips vertical faces and keeps the
 * first facing whose wall behind has a sturdy face. canSurvive and updateShape use the same wall
 * check, so the block turns to air when that wall goes. The outline is a 3-pixel slab chosen per
 * facing.
 */
package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * しめ飾り。壁（扉の上など）に掛ける。FACING は壁から手前へ向く向きで、後ろの壁が
 * なくなると落ちる。どんど焼きでは依り代になる（松の内は受け付けない）。
 */
public class ShimekazariBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<ShimekazariBlock> CODEC = simpleCodec(ShimekazariBlock::new);

    /** A flat wreath 3px deep against the wall behind it. */
    private static final VoxelShape NORTH = Block.box(2, 1, 13, 14, 15, 16);
    /**
     * Each box hugs the side opposite its FACING. For example, NORTH hangs on the wall to the
     * south and sits at z 13–16.
     */
    private static final VoxelShape SOUTH = Block.box(2, 1, 0, 14, 15, 3);
    private static final VoxelShape WEST = Block.box(13, 1, 2, 16, 15, 14);
    private static final VoxelShape EAST = Block.box(0, 1, 2, 3, 15, 14);

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    public ShimekazariBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            // FACING is horizontal, so default only ever catches NORTH.
            default -> NORTH;
        };
    }

    /** Hung on the clicked wall face, or else on the wall the placer looks at. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction face = ctx.getClickedFace();
        // Clicking a block's top while looking north gives {UP, SOUTH}. UP is skipped, and SOUTH
        // needs a sturdy wall to the north, the one the player faces.
        Direction[] tries = { face, ctx.getHorizontalDirection().getOpposite() };
        for (Direction facing : tries) {
            if (facing == Direction.UP || facing == Direction.DOWN) continue;
            BlockState state = defaultBlockState().setValue(FACING, facing);
            if (state.canSurvive(ctx.getLevel(), ctx.getClickedPos())) {
                return state;
            }
        }
        // Null cancels placement when neither direction has a wall.
        return null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos wall = pos.relative(facing.getOpposite());
        // The wall must be sturdy on its face that points toward this block.
        return level.getBlockState(wall).isFaceSturdy(level, wall, facing);
    }

    /**
     * Only a change on the wall side is checked, and every other neighbour update keeps the state.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction dir, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Pops off once the wall behind it is gone.
        return dir == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }
}
