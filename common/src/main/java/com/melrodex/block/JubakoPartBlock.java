/*
 * Acts as an invisible extra segment beside a JUBAKO block, storing only a horizontal facing and a
 * tier from 0 to 2. masterOf turns those two values into the position of the owning block, and
 * every other method goes through it. Shape updates keep the segment only while that owner is a
 * JUBAKO that is open and faces the same way. Clicks are forwarded to JubakoBlock.interact or
 * interactEmpty together with this segment's own position and tier, and breaking the segment
 * closes an open owner.
 */
package com.melrodex.block;

import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 重箱の見えない追加セグメント。FACING と TIER を持ち、masterOf で親の重箱の位置へ解決する。
 * 操作は親の重箱へ委ねる。
 */
public class JubakoPartBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Tier 0 finds its owner on one side and tiers 1 and 2 on the other, as masterOf shows; the
     * tier is also handed on to JubakoBlock's interaction methods.
     */
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, 2);

    public JubakoPartBlock(BlockBehaviour.Properties props) {
        super(props);
        // With these defaults a segment facing north at tier 0 looks for its owner one block
        // counter-clockwise of north, which is to the west.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(TIER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TIER);
    }

    /** この参照セグメントが属する親の位置。TIER 0 は左隣、それ以外は右隣。 */
    public static BlockPos masterOf(BlockPos part, BlockState partState) {
        // Example: facing NORTH, a tier 0 segment at (5,64,5) resolves to (4,64,5) one step west,
        // while tier 1 or 2 resolves to (6,64,5) one step east.
        Direction facing = partState.getValue(FACING);
        return partState.getValue(TIER) == 0
                ? part.relative(facing.getCounterClockWise())
                : part.relative(facing.getClockWise());
    }

    /** 親が健在で開いており、向きが一致している限り参照は存続する。 */
    private static boolean masterPresent(LevelReader level, BlockPos part, BlockState partState) {
        // All three conditions must hold, so a closed owner or one turned to another facing counts
        // the same as a missing one.
        BlockState master = level.getBlockState(masterOf(part, partState));
        return master.is(ModBlocks.JUBAKO.get())
                && master.getValue(JubakoBlock.OPEN)
                && master.getValue(JubakoBlock.FACING) == partState.getValue(FACING);
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction dir, BlockPos neighborPos, BlockState neighbor, RandomSource rand) {
        // Every shape update, from any direction, re-runs the owner check, and a failed check
        // replaces the segment with air, so a segment disappears once its owner is closed, rotated
        // or gone and an update reaches it.
        return masterPresent(level, pos, state) ? state : Blocks.AIR.defaultBlockState();
    }

    protected VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext ctx) {
        // The outline is the static TIER field of JubakoBlock, the same for every state of this
        // block.
        return JubakoBlock.TIER;
    }

    /**
     * Nothing is drawn for the segment itself; only its shape can be clicked.
     */
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos master = masterOf(pos, state);
        BlockState masterState = level.getBlockState(master);
        // Only the block type is checked here, unlike masterPresent; open state and facing are
        // left to JubakoBlock.interact. TRY_WITH_EMPTY_HAND lets the game fall through to
        // useWithoutItem, which for the same missing owner returns PASS.
        if (!masterState.is(ModBlocks.JUBAKO.get())) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        return JubakoBlock.interact(stack, masterState, level, master, pos,
                state.getValue(TIER), player, hit);
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        BlockPos master = masterOf(pos, state);
        BlockState masterState = level.getBlockState(master);
        if (!masterState.is(ModBlocks.JUBAKO.get())) {
            return InteractionResult.PASS;
        }
        return JubakoBlock.interactEmpty(masterState, level, master, pos,
                state.getValue(TIER), player, hit);
    }

    /** 壊されるとき、親の重箱が開いていれば閉じる。 */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos master = masterOf(pos, state);
        BlockState masterState = level.getBlockState(master);
        // Closing happens on the server only and only when the owner is an open JUBAKO; super is
        // still called afterwards for the normal break behaviour.
        if (!level.isClientSide() && masterState.is(ModBlocks.JUBAKO.get())
                && masterState.getValue(JubakoBlock.OPEN)) {
            JubakoBlock.close(level, master, masterState);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // Picking any segment gives the JUBAKO item, whatever its tier or facing.
        return new ItemStack(ModItems.JUBAKO.get());
    }
}
