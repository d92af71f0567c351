/*
 * A tabletop stacking toy whose outline and collision come from DarumaOtoshiBlockEntity.shape()
 * when the entity is present, with FULL as the fallback. Every right click, with or without an
 * item, goes to restack. The server asks the entity to rebuild, while the client predicts the
 * result from count() and headOn(). Survival needs a sturdy top face below, and updateShape turns
 * the block to air once it's gone. The server ticks the entity through serverTick.
 */
package com.melrodex.daruma;

import com.melrodex.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * だるま落とし。台座の上に5段の円盤と頭が積んである。小槌で叩くのはクライアントからの
 * ペイロードで {@link DarumaOtoshiBlockEntity} に届き、このブロックは右クリックで積み直すだけ。
 * 当たり判定は今立っている円盤と頭に沿う（ブロックエンティティが計算する）。
 */
public class DarumaOtoshiBlock extends BaseEntityBlock {
    /**
     * Built by simpleCodec from block properties alone.
     */
    public static final MapCodec<DarumaOtoshiBlock> CODEC = simpleCodec(DarumaOtoshiBlock::new);
    /** The head's first gaze: toward the placer. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** The untouched stack (plate, five discs, head), for when there is no block entity. */
    private static final VoxelShape FULL = Shapes.or(
            Block.box(1, 0, 1, 15, 1, 15),
            Block.box(3, 1, 3, 13, 11, 13),
            Block.box(3.5, 11, 3.5, 12.5, 16, 12.5));

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public DarumaOtoshiBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is a placeholder, since placement always sets FACING.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Points back at the placer; a player looking south gives NORTH.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Reading the block entity here makes the outline follow the pieces still standing. FULL
        // covers any call where no matching entity is found at pos.
        return level.getBlockEntity(pos) instanceof DarumaOtoshiBlockEntity toy ? toy.shape() : FULL;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same live shape, so entities meet only the pieces that are still
        // there.
        return level.getBlockEntity(pos) instanceof DarumaOtoshiBlockEntity toy ? toy.shape() : FULL;
    }

    /** The model is the plate; the discs and the head are drawn by DarumaOtoshiRenderer. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The block below must have a sturdy upward face.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction dir, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only an update from below can remove the toy.
        return dir == Direction.DOWN && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    /** 何を持っていても、右クリックで積み直す。 */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // The held stack is ignored, so an item in hand never changes what a right click does.
        return restack(level, pos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return restack(level, pos);
    }

    /**
     * The server rebuilds the stack; an untouched one lets the click pass. The client only sees
     * the synced discs, so it guesses from the count and the head.
     */
    private static InteractionResult restack(Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof DarumaOtoshiBlockEntity toy)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            // Anything missing means there is something to rebuild. For example, count 4 gives
            // SUCCESS, while count 5 with the head on gives PASS.
            return toy.count() < 5 || !toy.headOn() ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        // The entity's own answer decides, so the server passes when it had nothing to rebuild.
        return toy.restack() ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DarumaOtoshiBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Only the server ticks the toy.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.DARUMA_OTOSHI.get(), DarumaOtoshiBlockEntity::serverTick);
    }
}
