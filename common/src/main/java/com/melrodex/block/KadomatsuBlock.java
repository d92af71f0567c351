/*
 * Keeps a two-cell-tall, horizontally facing block as two states of the same block that differ
 * only in HALF. Placement checks that the cell above is free, and setPlacedBy then writes the
 * upper half there. After that, updateShape turns either half to air as soon as its partner is no
 * longer the opposite half of this block, so losing one half always takes the other with it. The
 * lower half must stand on a sturdy top face, while the upper half needs only its lower half.
 * Drops and pick-block both come from the lower half's item.
 */
package com.melrodex.block;

import com.melrodex.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 門松。2ブロックの高さで、扉と同じく下半分と上半分の2つのブロックから成る。
 * どちらを壊しても両方なくなり、ドロップは下半分からだけ出る。どんど焼きでは依り代になる。
 */
public class KadomatsuBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<KadomatsuBlock> CODEC = simpleCodec(KadomatsuBlock::new);
    /**
     * Reuses the vanilla double-block half property, so a state is either LOWER or UPPER.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    /** The pot and the cut bamboo; the upper half holds the tops of the three stalks and the pine. */
    private static final VoxelShape LOWER = Block.box(2, 0, 2, 14, 16, 14);
    /**
     * Twelve pixels tall, so the top four pixels of the upper cell stay empty.
     */
    private static final VoxelShape UPPER = Block.box(3, 0, 3, 13, 12, 13);

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    public KadomatsuBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every state starts as the lower half, and an upper half only appears through
        // setPlacedBy.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both halves share FACING, so only HALF chooses the box.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? LOWER : UPPER;
    }

    /** Placed as the lower half, facing the placer, only when the cell above is free. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos above = ctx.getClickedPos().above();
        // Returning null cancels the placement, so no half is ever placed without room for its
        // partner.
        if (!ctx.getLevel().getBlockState(above).canBeReplaced()) {
            return null;
        }
        // getHorizontalDirection is the way the placer looks, so the opposite turns the front
        // toward them; a player looking north gets a kadomatsu facing south.
        return defaultBlockState()
                .setValue(FACING, ctx.getHorizontalDirection().getOpposite())
                .setValue(HALF, DoubleBlockHalf.LOWER);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The upper half is derived from the placed state, so it keeps the same FACING. UPDATE_ALL
        // informs neighbours and clients, and the new upper half's later shape checks find this
        // lower half below it.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        BlockState under = level.getBlockState(below);
        // The two halves have different support rules, so HALF is checked first.
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            // The upper half stands only on its own lower half.
            return under.is(this) && under.getValue(HALF) == DoubleBlockHalf.LOWER;
        }
        // The lower half needs a sturdy upward face on the block below it.
        return under.isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction dir, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Example: when the lower half is broken, the upper half gets an update from DOWN with air
        // as the neighbour, so partner is false and it turns to air as well.
        DoubleBlockHalf half = state.getValue(HALF);
        // The partner cell: above the lower half, below the upper half.
        if (dir == (half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN)) {
            // Comparing halves rejects a neighbour of the same half, so two stacked lower halves
            // do not count as a pair.
            boolean partner = neighborState.is(this) && neighborState.getValue(HALF) != half;
            return partner ? state : Blocks.AIR.defaultBlockState();
        }
        // Only the lower half re-checks its support here. The upper half's support is its partner,
        // which the branch above already covers.
        if (half == DoubleBlockHalf.LOWER && dir == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    /**
     * In creative, breaking the upper half takes the lower half away first, so it cannot drop
     * through its support check. In survival the lower half goes with its drop.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only a creative player on the server side breaking the upper half takes this path;
        // survival breaking relies on updateShape.
        if (!level.isClientSide() && player.isCreative() && state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.below();
            BlockState lower = level.getBlockState(below);
            if (lower.is(this) && lower.getValue(HALF) == DoubleBlockHalf.LOWER) {
                // removeBlock clears the cell directly instead of going through a player break, so
                // the lower half is not broken a second time.
                level.removeBlock(below, false);
            }
        }
        // The upper half itself is still broken through the normal path.
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** Only the lower half drops, so a kadomatsu never drops twice. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // The upper half returns an empty list whatever its loot table says.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? super.getDrops(state, params) : List.of();
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // Both halves give the kadomatsu item on pick-block.
        return new ItemStack(ModItems.KADOMATSU.get());
    }
}
