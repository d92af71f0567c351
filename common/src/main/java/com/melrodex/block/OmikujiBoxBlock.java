/*
 * Puts the omikuji box in the world as a facing block with a block entity. On the server, every
 * click with the empty-hand handler goes to OmikujiBoxBlockEntity.startDraw, and only a
 * server-side ticker moves the draw forward. While a draw runs, the block entity sets SHAKING.
 * getRenderShape reads that flag to hide the baked model, so only the renderer draws the box
 * during a draw. FACING is set from the placer so that the front faces them.
 */
package com.melrodex.block;

import com.melrodex.block.entity.OmikujiBoxBlockEntity;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * おみくじ箱。右クリックで箱を振り、少しして棒の番号のおみくじが出る（1日1回）。
 * 振っている間（SHAKING）は箱も棒も OmikujiBoxRenderer が描くので、ブロックのモデルは隠す。
 */
public class OmikujiBoxBlock extends BaseEntityBlock {
    public static final MapCodec<OmikujiBoxBlock> CODEC = simpleCodec(OmikujiBoxBlock::new);
    /**
     * Vanilla's horizontal facing, so only the four sides around the box are possible.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Set by the block entity from the start of a draw until it is done. */
    public static final BooleanProperty SHAKING = BooleanProperty.create("shaking");

    /** A tall six-sided box, about 8px across. */
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 13, 12);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public OmikujiBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new box faces north and is at rest until placement or a draw changes it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(SHAKING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHAKING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front (the stick hole's label) faces the placer.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The baked model shows only while SHAKING is false; during a draw the renderer draws the
        // box alone.
        return state.getValue(SHAKING) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    /** 素手でも何を持っていても、右クリックでくじを引く。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The draw starts only on the server, for a ServerPlayer, and only when the block entity
        // is present and of the right type.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof OmikujiBoxBlockEntity box) {
            box.startDraw(serverPlayer);
        }
        // SUCCESS on both sides, even when nothing was started, so the click does not pass on to
        // other handling.
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each box gets its own block entity, which holds the draw state.
        return new OmikujiBoxBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The client gets no ticker at all, and the server ticks only the omikuji box block entity
        // type.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.OMIKUJI_BOX.get(), OmikujiBoxBlockEntity::serverTick);
    }
}
