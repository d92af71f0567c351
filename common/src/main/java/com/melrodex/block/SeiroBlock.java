/*
 * Turns a basket block into a steamer whose contents, heat and progress all live in
 * SeiroBlockEntity. A held item tagged STEAMABLE_RICE goes to addRice, and an empty hand goes to
 * takeSteamed. When either call refuses, the server tells the player why in an overlay message
 * built from the entity's counts, heat and progress. On the client, animateTick asks the entity
 * whether it is steaming and sends up puffs of steam. On the server, the ticker from getTicker
 * moves the steaming forward. The block has no state properties.
 */
package com.melrodex.block;

import com.melrodex.block.entity.SeiroBlockEntity;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModTags;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 蒸籠。熱源（または熱せられた蒸籠）の上に置くと、入れた餅米を蒸し上げる。
 * 蓋は SeiroRenderer が描くので、ブロックのモデルは籠だけ。
 */
public class SeiroBlock extends BaseEntityBlock {
    /**
     * The codec only rebuilds the block from its properties.
     */
    public static final MapCodec<SeiroBlock> CODEC = simpleCodec(SeiroBlock::new);
    /** The basket; the lid sits on top of it and is drawn by the renderer. */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 11, 15);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public SeiroBlock(BlockBehaviour.Properties properties) {
        // There are no state properties to register, so the default state is the only state.
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The basket is drawn from the baked model, and the renderer adds the lid on top.
        return RenderShape.MODEL;
    }

    /** 餅米を1つずつ入れる（最大4つ）。蒸し上がりが残っている間は入れられない。 */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Untagged items, or a missing block entity, fall through to the empty-hand handling.
        if (!stack.is(ModTags.Items.STEAMABLE_RICE) || !(level.getBlockEntity(pos) instanceof SeiroBlockEntity seiro)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // addRice runs only on the server and returns false when it refuses. The message then
        // tells the player to take the steamed rice out first if any is left, and otherwise that
        // the basket is full.
        if (!level.isClientSide() && !seiro.addRice(player, stack)) {
            player.sendOverlayMessage(Component.translatable(seiro.getSteamed() > 0
                    ? "message.melrodex.seiro.take_first" : "message.melrodex.seiro.full"));
        }
        // SUCCESS even when refused, so the rice is not used in any other way on this click.
        return InteractionResult.SUCCESS;
    }

    /** 素手で蒸し上がった米を取り出す。まだなら蒸し具合を知らせる。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof SeiroBlockEntity seiro)) {
            return InteractionResult.PASS;
        }
        // A false result from takeSteamed means nothing was taken out, so the player is told the
        // reason instead.
        if (!level.isClientSide() && !seiro.takeSteamed(player)) {
            Component status;
            // The checks run in order: an empty basket first, then missing heat, and only then
            // progress. So a cold basket holding raw rice reports no heat, not a percentage.
            if (seiro.getRaw() == 0) {
                status = Component.translatable("message.melrodex.seiro.empty");
            } else if (!seiro.isHeatedCached()) {
                status = Component.translatable("message.melrodex.seiro.no_heat");
            } else {
                // Example: a progress fraction of 0.374 gives Math.round(37.4) = 37 as the
                // percentage in the message.
                status = Component.translatable("message.melrodex.seiro.steaming",
                        Math.round(seiro.getProgressFraction() * 100));
            }
            player.sendOverlayMessage(status);
        }
        return InteractionResult.SUCCESS;
    }

    /** Wisps of steam escape from under the lid while the rice steams. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rand) {
        // Roughly one client animation tick in three makes a puff, and only while the block entity
        // reports that it is steaming.
        if (rand.nextInt(3) == 0 && level.getBlockEntity(pos) instanceof SeiroBlockEntity seiro && seiro.isSteaming()) {
            // A random angle places the puff on a circle of radius 0.4 around the block's centre.
            // At 0.7 blocks up it sits just above the 11-pixel basket, and it drifts upward at
            // 0.03 to 0.05 blocks per tick.
            double angle = rand.nextDouble() * Math.PI * 2;
            level.addParticle(ModParticles.STEAM_PUFF.get(),
                    pos.getX() + 0.5 + Math.cos(angle) * 0.4,
                    pos.getY() + 0.7,
                    pos.getZ() + 0.5 + Math.sin(angle) * 0.4,
                    0, 0.03 + rand.nextDouble() * 0.02, 0);
        }
    }

    // The block entity drops the rice inside itself (preRemoveSideEffects).

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each steamer gets its own block entity, which holds the rice and the progress.
        return new SeiroBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Only the server ticks; the client gets no ticker and reads steaming only in animateTick.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.SEIRO.get(), SeiroBlockEntity::serverTick);
    }
}
