/*
 * Lets a player tie an omikuji slip that already carries a drawn fortune onto this thin,
 * horizontally facing rack. useItemOn reads the FORTUNE data component from the held slip. On the
 * server it passes that fortune to Omikuji.tie for the player, uses up one slip and plays a page
 * sound. Other items, and slips without a fortune, pass on without being handled. The collision
 * box turns with FACING so that the rack's long side lies across the facing.
 */
package com.melrodex.block;

import com.melrodex.omikuji.Fortune;
import com.melrodex.omikuji.Omikuji;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * おみくじ掛け。引いたおみくじを結ぶ。凶なら厄が落ちて不運が幸運に変わる（{@link Omikuji#tie}）。
 */
public class MusubiRackBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<MusubiRackBlock> CODEC = simpleCodec(MusubiRackBlock::new);

    /** Two posts and the cords between them, thin across the facing. */
    private static final VoxelShape ALONG_X = Block.box(0, 0, 6, 16, 16, 10);
    /**
     * Four pixels thick along X and full length along Z, for racks facing east or west.
     */
    private static final VoxelShape ALONG_Z = Block.box(6, 0, 0, 10, 16, 16);

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    public MusubiRackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; placement always sets the facing from the placer.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front faces the player who places the rack.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        // Example: a player looking east places a rack facing west, so it gets ALONG_Z and runs
        // north to south.
        return facing == Direction.NORTH || facing == Direction.SOUTH ? ALONG_X : ALONG_Z;
    }

    /** 引いたおみくじ（運勢付き）を結ぶ。紙は結び付けられてなくなる。 */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // TRY_WITH_EMPTY_HAND hands the click on to the empty-hand handling instead of consuming
        // it here.
        if (!stack.is(ModItems.OMIKUJI.get())) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // get returns null when the slip has no FORTUNE component.
        Fortune fortune = stack.get(ModDataComponents.FORTUNE.get());
        if (fortune == null) {
            // A slip without a drawn fortune has nothing to tie.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Tying runs only on the server and only for a ServerPlayer. The client still returns
        // SUCCESS below, so both sides agree that the click was used.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            Omikuji.tie(serverPlayer, fortune);
            // One slip is used per tie, however many are in the stack.
            stack.consume(1, player);
            // With a null player, everyone nearby hears the sound, the tying player included. A
            // pitch of 1.2 makes it a little higher than normal.
            level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0F, 1.2F);
        }
        return InteractionResult.SUCCESS;
    }
}
