/*
 * A low table block whose fukuwarai game runs in its ChabudaiBlockEntity. Using the FUKUWARAI item
 * on a table at stage NONE lays the set on the server. Any other right-click falls through to
 * useWithoutItem, which hands the server player to the block entity's interact. The block entity
 * is ticked only on the server, and the block itself gives a fixed shape and model rendering.
 */
package com.melrodex.fukuwarai;

import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * ちゃぶ台。福笑いのセットを広げ、座って目隠しで顔を作る。向き（遊ぶ人の側）は
 * {@link ChabudaiBlockEntity} が持つので、ブロックの状態はない。
 */
public class ChabudaiBlock extends BaseEntityBlock {
    /**
     * Returned by codec(); it rebuilds the block from its properties alone.
     */
    public static final MapCodec<ChabudaiBlock> CODEC = simpleCodec(ChabudaiBlock::new);
    /** A low round table: the top at 4.5..6px (the sheet lies at 0.378) on a short stand. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 4.5, 0, 16, 6, 16),
            Block.box(5, 0, 5, 11, 4.5, 11));

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public ChabudaiBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state shares one outline: Block.box counts in pixels of 1/16, so the top spans
        // heights 0.28125 to 0.375 of the block and the 6-by-6 stand sits at its centre.
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The table is drawn from its block model.
        return RenderShape.MODEL;
    }

    /** 空いた台に福笑いのセットを広げる。 */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // A set is laid only when the held stack is FUKUWARAI, the block entity is a
        // ChabudaiBlockEntity and its stage is NONE.
        if (stack.is(ModItems.FUKUWARAI.get()) && level.getBlockEntity(pos) instanceof ChabudaiBlockEntity table
                && table.stage() == ChabudaiBlockEntity.Stage.NONE) {
            // laySet changes the table on the server only; the client gives the same result
            // without touching it.
            if (!level.isClientSide()) {
                table.laySet(player, stack);
            }
            return InteractionResult.SUCCESS;
        }
        // TRY_WITH_EMPTY_HAND lets the game go on to useWithoutItem, so other items, or a table
        // already in use, still reach the stage-based interaction.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /** 座る・始める・セットや出来上がった顔を取る（台の段階による）。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS when the block entity is missing or of another type.
        if (!(level.getBlockEntity(pos) instanceof ChabudaiBlockEntity table)) {
            return InteractionResult.PASS;
        }
        // interact takes a ServerPlayer, so it runs only on the server; the client answers SUCCESS
        // without calling it.
        if (player instanceof ServerPlayer serverPlayer) {
            table.interact(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    // The block entity drops what lies on the table (preRemoveSideEffects).

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChabudaiBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // No ticker on the client. On the server createTickerHelper gives serverTick only when the
        // type matches CHABUDAI, and null otherwise.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.CHABUDAI.get(), ChabudaiBlockEntity::serverTick);
    }
}
