package com.melrodex.block;

import com.melrodex.block.entity.KotatsuBlockEntity;
import com.melrodex.kotatsu.Kotatsu;
import com.melrodex.platform.extensions.IBedBlock;
import com.melrodex.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * こたつ。隣り合うこたつは共有する辺でつながり、つながった辺には座れない。
 * 空いた辺に座る・みかんを積む・取るは {@link Kotatsu} と {@link KotatsuBlockEntity} が行う。
 * 寝るときはベッドとして扱われ（{@link IBedBlock}）、寝た辺が {@link #FACING} に記録される。
 */
public class KotatsuBlock extends BaseEntityBlock implements IBedBlock {
    public static final MapCodec<KotatsuBlock> CODEC = simpleCodec(KotatsuBlock::new);
    /** The side the sleeper lies at (Kotatsu.fallAsleep turns it); first set facing the placer. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** True where another kotatsu stands on that side. */
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");

    /** Tabletop 11..12.5px (KotatsuRenderer.TOP), with the futon hanging to the floor below it. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 11, 0, 16, 12.5, 16),
            Block.box(1, 0, 1, 15, 11, 15));

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public KotatsuBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(NORTH, false)
                .setValue(EAST, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, NORTH, EAST, SOUTH, WEST);
    }

    /** The join flag of a horizontal side. */
    public static BooleanProperty connection(Direction side) {
        return switch (side) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> throw new IllegalArgumentException("Not a horizontal side: " + side);
        };
    }

    /** {@code state} with every side joined exactly where a kotatsu stands beside {@code pos}. */
    private static BlockState joined(BlockState state, LevelReader level, BlockPos pos) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            state = state.setValue(connection(side),
                    level.getBlockState(pos.relative(side)).getBlock() instanceof KotatsuBlock);
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return joined(defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite()),
                ctx.getLevel(), ctx.getClickedPos());
    }

    /**
     * A kotatsu set straight into the world (not placed by a player) finds its neighbours here.
     * The new state in turn updates the neighbours' shapes, so they join back.
     */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Compared side by side, so an already joined state is never set again.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            boolean beside = level.getBlockState(pos.relative(side)).getBlock() instanceof KotatsuBlock;
            if (state.getValue(connection(side)) != beside) {
                level.setBlock(pos, joined(state, level, pos), Block.UPDATE_ALL);
                return;
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction dir, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (dir == Direction.UP || dir == Direction.DOWN) {
            return state;
        }
        return state.setValue(connection(dir), neighborState.getBlock() instanceof KotatsuBlock);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** みかんを手に持って右クリックで天板に積む（最大8個）。 */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (stack.is(ModItems.MIKAN.get()) && level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu) {
            if (!level.isClientSide()) {
                if (kotatsu.mikan() < KotatsuBlockEntity.MAX_MIKAN) {
                    kotatsu.addMikan(player, stack);
                } else {
                    player.sendOverlayMessage(Component.translatable("message.melrodex.kotatsu.mikan_full"));
                }
            }
            // SUCCESS either way, so the mikan is not planted as a bush beside the table.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /** 空いた辺に座る。座っている（またはしゃがんだ）素手ならみかんを取る。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return Kotatsu.use(level, pos, player);
    }

    /** Everyone seated at a removed kotatsu stands up. The mikan are dropped by the block entity. */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Only a real removal: a state change of this very block (a join, the sleeper's side)
        // must not unseat anyone.
        if (!(level.getBlockState(pos).getBlock() instanceof KotatsuBlock)) {
            Kotatsu.onRemoved(level, pos);
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    // ---- bed ----

    /** Players (and an unknown sleeper) may sleep at a kotatsu; mobs may not. */
    @Override
    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, @Nullable LivingEntity sleeper) {
        return sleeper == null || sleeper instanceof Player;
    }

    /** The only place the sleeper is recorded; Kotatsu.sleeperAt reads it back. */
    @Override
    public void setBedOccupied(BlockState state, Level level, BlockPos pos, LivingEntity sleeper, boolean occupied) {
        if (level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu) {
            kotatsu.setSleeper(occupied ? sleeper.getUUID() : null);
        }
    }

    @Override
    public Direction getBedDirection(BlockState state, LevelReader level, BlockPos pos) {
        return state.getValue(FACING);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KotatsuBlockEntity(pos, state);
    }
}
