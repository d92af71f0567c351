/*
 * A daruma figure whose painted-eye count lives in the EYES block state and whose wish lives in
 * WishDarumaBlockEntity. Brush clicks go to Wishes.brush on the server: a FudeItem in the used
 * hand, or in either hand for an empty-hand click. Other empty-hand clicks rock it lightly and
 * report its status, and a left click rocks it harder through rock. getDrops builds an item
 * carrying both EYES and the wish, so setting it down restores them. Only the client ticks the
 * entity.
 */
package com.melrodex.daruma;

import com.melrodex.kakizome.FudeItem;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 願いだるま。筆で願いを選ぶと左目が入り、願いが叶ったら持ち主が右目を入れる（開眼）。
 * 叩いたり素手で触ると揺れる。壊すと目と願いを持ったままアイテムになる。
 * 揺れる体は WishDarumaRenderer が描くので、ブロックのモデルは隠す。
 */
public class WishDarumaBlock extends BaseEntityBlock {
    /**
     * Built by simpleCodec from block properties alone.
     */
    public static final MapCodec<WishDarumaBlock> CODEC = simpleCodec(WishDarumaBlock::new);
    /** Painted eyes: 0 blank, 1 wished, 2 kaigen (the block glows). */
    public static final IntegerProperty EYES = IntegerProperty.create("eyes", 0, 2);
    /** The face looks at the placer. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * A 10×12×10-pixel box, the same for every EYES and FACING.
     */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 12, 13);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public WishDarumaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Blank eyes and NORTH. Placement always replaces FACING.
        registerDefaultState(stateDefinition.any().setValue(EYES, 0).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(EYES, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // EYES comes from the item's block-state component after this, when it carries one.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * useWithoutItem receives no stack, so both hands are checked here.
     */
    private static boolean holdsBrush(Player player) {
        return player.getMainHandItem().getItem() instanceof FudeItem
                || player.getOffhandItem().getItem() instanceof FudeItem;
    }

    /** 筆を持っていれば目を入れる（白紙なら願いの一覧を開く）。 */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Other items fall through to useWithoutItem, where a brush in the other hand still
        // counts.
        if (!(stack.getItem() instanceof FudeItem) || !(level.getBlockEntity(pos) instanceof WishDarumaBlockEntity daruma)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The ServerPlayer match limits the work to the server. The client still returns SUCCESS
        // so the hand swings.
        if (player instanceof ServerPlayer serverPlayer) {
            Wishes.brush(serverPlayer, daruma);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * 筆がもう一方の手にあれば筆として、そうでなければ軽く揺らして願いの様子を知らせる。
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof WishDarumaBlockEntity daruma)) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            if (holdsBrush(player)) {
                Wishes.brush(serverPlayer, daruma);
            } else {
                // A touch rocks it at 0.4, less than half the 0.9 of a left click.
                push(daruma, player, 0.4F);
                Wishes.status(serverPlayer, daruma);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** 叩くと（左クリック）大きく揺れる。八回続けて揺らすと七転び八起き。 */
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // attack has no result to return, so the server simply rocks the daruma while the client
        // does nothing.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof WishDarumaBlockEntity daruma) {
            push(daruma, player, 0.9F);
        }
    }

    /** Rocks the daruma away from the player, along their horizontal look. */
    private static void push(WishDarumaBlockEntity daruma, Player player, float strength) {
        // Only the horizontal parts of the look vector are passed. For example, looking due north
        // gives x 0 and z −1, so the push goes toward −z.
        Vec3 look = player.getLookAngle();
        daruma.rock(look.x, look.z, strength, player);
    }

    /**
     * A daruma always drops itself, carrying its painted eyes (the block-state component) and its
     * wish (from the block entity), so it can be set down again as it was.
     */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // The loot table isn't consulted: the drop is always exactly one WISH_DARUMA item.
        ItemStack drop = new ItemStack(ModItems.WISH_DARUMA.get());
        int eyes = state.getValue(EYES);
        // A blank daruma (eyes 0) gets no block-state component and drops as a plain item.
        if (eyes > 0) {
            drop.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(EYES, eyes));
        }
        // The block entity may be missing from the loot parameters. A daruma with no wish drops
        // without the wish component.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof WishDarumaBlockEntity daruma
                && daruma.wish() != null) {
            drop.set(ModDataComponents.DARUMA_WISH.get(), daruma.wish());
        }
        return List.of(drop);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WishDarumaBlockEntity(pos, state);
    }

    /** Only the client ticks: knocks while it wobbles, sparkles once both eyes are in. */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The server gets no ticker, so the wobble knocks and sparkles exist only on clients.
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.WISH_DARUMA.get(), WishDarumaBlockEntity::clientTick)
                : null;
    }
}
