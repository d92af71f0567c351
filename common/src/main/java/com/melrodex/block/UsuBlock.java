/*
 * A mortar block that handles only adding steamed rice and taking out the result; pounding and
 * turning reach UsuBlockEntity another way. useItemOn accepts only STEAMED_MOCHIGOME and passes it
 * to addRice. On refusal, it picks a message from the entity's state and progress. useWithoutItem
 * calls collect, and sneaking allows early removal. The block has no state properties, and the
 * server ticks the entity through serverTick.
 */
package com.melrodex.block;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 臼。蒸した餅米を入れ、杵で搗く。搗く・返すはクライアントの入力から
 * {@link UsuBlockEntity} へ直接届くので、このブロックが扱うのは米を入れることと取り出すことだけ。
 */
public class UsuBlock extends BaseEntityBlock {
    public static final MapCodec<UsuBlock> CODEC = simpleCodec(UsuBlock::new);
    /** A mortar 12px tall on a narrower foot; the bowl floor is at 9px (UsuRenderer.FLOOR). */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(2, 0, 2, 14, 3, 14),
            Block.box(1, 3, 1, 15, 12, 15));

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public UsuBlock(BlockBehaviour.Properties properties) {
        // No properties are registered, so the block has a single state.
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs never treat the mortar as a block they can path through, for any computation type.
        return false;
    }

    /** 蒸し餅米を1つずつ入れる（最大4つ、搗き始める前だけ）。 */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Other items, or a missing block entity, fall through to useWithoutItem, so a player
        // holding anything else can still collect.
        if (!stack.is(ModItems.STEAMED_MOCHIGOME.get()) || !(level.getBlockEntity(pos) instanceof UsuBlockEntity usu)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // addRice runs only on the server. Both sides return SUCCESS whether it accepts or not.
        if (!level.isClientSide() && !usu.addRice(player, stack)) {
            // Refused: finished mochi waits to be taken, pounding has begun, or the bowl is full.
            String key = usu.getState() == UsuBlockEntity.State.DONE ? "message.melrodex.usu.take_first"
                    : usu.getProgress() > 0f ? "message.melrodex.usu.pounding"
                    : "message.melrodex.usu.full";
            // The messages are checked in order: DONE first, then any progress above zero, and
            // only otherwise a full bowl.
            player.sendOverlayMessage(Component.translatable(key));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * 素手で搗き上がった餅を取り出す。しゃがむと搗きかけでも取り出す（半殺し、または米のまま）。
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An empty or missing mortar passes on both sides, so the click goes on to normal
        // handling.
        if (!(level.getBlockEntity(pos) instanceof UsuBlockEntity usu) || usu.getState() == UsuBlockEntity.State.EMPTY) {
            return InteractionResult.PASS;
        }
        // Sneaking (isSecondaryUseActive) is passed to collect as the early-removal flag. The same
        // flag picks too_soft or not_done when collect refuses.
        if (!level.isClientSide() && !usu.collect(player, player.isSecondaryUseActive())) {
            player.sendOverlayMessage(Component.translatable(player.isSecondaryUseActive()
                    ? "message.melrodex.usu.too_soft" : "message.melrodex.usu.not_done"));
        }
        return InteractionResult.SUCCESS;
    }

    // The block entity drops the rice or mochi left inside itself (preRemoveSideEffects).

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new UsuBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Only the server ticks the mortar.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.USU.get(), UsuBlockEntity::serverTick);
    }
}
