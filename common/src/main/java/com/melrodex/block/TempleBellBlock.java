/*
 * A bell-tower block that hands clicks to TempleBellBlockEntity on the server. It keeps only a
 * horizontal FACING set at placement and a fixed outline taller than one block. useWithoutItem
 * calls strike with the ServerPlayer. The delay before the ring and the cooldown message come from
 * the block entity, which the server ticks through serverTick. The client only returns SUCCESS.
 */
package com.melrodex.block;

import com.melrodex.block.entity.TempleBellBlockEntity;
import com.melrodex.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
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
 * 除夜の鐘。右クリックで撞木を引き、少し遅れて鐘が鳴る。ブロックのモデルは鐘楼の枠だけで、
 * 鐘・撞木・綱は TempleBellRenderer が描く。枠は1ブロックより高い。
 */
public class TempleBellBlock extends BaseEntityBlock {
    public static final MapCodec<TempleBellBlock> CODEC = simpleCodec(TempleBellBlock::new);
    /**
     * HORIZONTAL_FACING allows only the four compass directions.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Base, the bell hanging inside the frame and the beam up at 24px (the hook is at 26px). */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 0, 0, 16, 2, 16),
            Block.box(3, 6, 3, 13, 20, 13),
            Block.box(0, 20, 0, 16, 24, 16));

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public TempleBellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is a placeholder, since getStateForPlacement always replaces it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * The opposite of the placer's look points back at them. For example, a player looking east
     * gives WEST.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The striker log swings toward the placer.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline rises to 24px, half a block above this block's space. The boxes are centred
        // in x and z, so FACING doesn't change it.
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** 鐘を撞く。間隔が短すぎれば「待て」と出る。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // strike needs a ServerPlayer, so the click only acts on the server and when the block
        // entity exists.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof TempleBellBlockEntity bell) {
            bell.strike(serverPlayer);
        }
        // SUCCESS on both sides, and even without a block entity, so the click never falls through
        // to other handling.
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TempleBellBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Only the server ticks the bell, so the delayed ring runs there.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.TEMPLE_BELL.get(), TempleBellBlockEntity::serverTick);
    }
}
