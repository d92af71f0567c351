/*
 * A charcoal grill block with a LIT state and a block entity that holds what lies on its net.
 * useItemOn tries three cases in order: lighting with a fire starter while unlit, dousing with a
 * shovel-capable item while lit, and placing a grillable item in the net quarter under the click.
 * Anything else falls through to useWithoutItem, which takes from that quarter. State changes and
 * block-entity calls run only on the server, while the client just returns a result. The server
 * ticker drives ShichirinBlockEntity.serverTick, and animateTick adds client-side smoke, flame and
 * crackle while lit.
 */
package com.melrodex.block;

import com.melrodex.block.entity.ShichirinBlockEntity;
import com.melrodex.dondo.Dondo;
import com.melrodex.platform.Platform;
import com.melrodex.platform.PlatformHelper;
import com.melrodex.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 七輪。火打ち道具で炭に火を入れ（LIT）、シャベルで消す。火が入っていれば網の上の餅や
 * キャンプファイアで焼ける食材が焼ける。網は4区画で、クリックした場所の区画に置く・取る。
 */
public class ShichirinBlock extends BaseEntityBlock {
    /**
     * Built by simpleCodec from block properties alone and handed out by codec().
     */
    public static final MapCodec<ShichirinBlock> CODEC = simpleCodec(ShichirinBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /** The clay pot; the grill net sits at 9.2px (ShichirinRenderer.NET_Y). */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 9, 14);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public ShichirinBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement doesn't override the state, so every newly placed grill starts unlit.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One box for every state, lit or not.
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** The net quarter under the clicked point. */
    private static int slotAt(BlockPos pos, BlockHitResult hit) {
        // Converts the world hit point to block-local x and z. For example, a hit at x=10.75 on a
        // block at x=10 gives 0.75. Height is ignored, and the quarter is chosen by
        // ShichirinBlockEntity.slotAt.
        Vec3 at = hit.getLocation();
        return ShichirinBlockEntity.slotAt(at.x - pos.getX(), at.z - pos.getZ());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Read once, so lighting and dousing can never both happen on one click.
        boolean lit = state.getValue(LIT);
        // 火入れ: 火打ち石は耐久を、ファイアチャージは1つ使う。
        if (!lit && Dondo.isFireStarter(stack)) {
            // The client only returns SUCCESS, so the hand swings. The server sets LIT with
            // UPDATE_ALL so neighbours and clients see the change.
            if (!level.isClientSide()) {
                level.setBlock(pos, state.setValue(LIT, true), Block.UPDATE_ALL);
                // A null player sends the sound to everyone nearby, the user included.
                level.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
                if (stack.is(Items.FIRE_CHARGE)) {
                    // Creative players (instabuild) keep their fire charge.
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                } else if (stack.isDamageableItem()) {
                    // Durability is taken from the slot of the hand used, so the item actually
                    // clicked is the one that wears or breaks.
                    stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                            ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                }
            }
            return InteractionResult.SUCCESS;
        }
        // 消火: シャベルで炭を崩す。
        if (lit && Platform.get().canPerformAction(stack, PlatformHelper.ItemAction.SHOVEL_DOUSE)) {
            if (!level.isClientSide()) {
                level.setBlock(pos, state.setValue(LIT, false), Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.BLOCKS, 0.8F, 1.2F);
                if (stack.isDamageableItem()) {
                    stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                            ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                }
            }
            return InteractionResult.SUCCESS;
        }
        // 網に載せる: 餅か、キャンプファイアで焼けるもの。
        if (level.getBlockEntity(pos) instanceof ShichirinBlockEntity grill && grill.canGrill(stack)) {
            if (!level.isClientSide() && !grill.place(player, stack, slotAt(pos, hit))) {
                player.sendOverlayMessage(Component.translatable("message.melrodex.shichirin.full"));
            }
            return InteractionResult.SUCCESS;
        }
        // Lets useWithoutItem run, so a player holding an unrelated item can still take food from
        // the net.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /** 素手で網の上のものを取る（焼き加減で結果が変わる）。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ShichirinBlockEntity grill)) {
            return InteractionResult.PASS;
        }
        // Unlike the server, this prediction ignores the clicked quarter. A click on an empty
        // quarter while another is filled swings here even if the server returns PASS.
        if (level.isClientSide()) {
            // The client knows the synced net; an empty one lets the click pass.
            for (int i = 0; i < ShichirinBlockEntity.SLOTS; i++) {
                if (!grill.getItem(i).isEmpty()) return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        // The server's answer depends only on whether take removed something from the clicked
        // quarter.
        return grill.take(player, slotAt(pos, hit)) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /** Glowing charcoal: a little smoke and the odd flame while lit. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rand) {
        if (!state.getValue(LIT)) return;
        // Jitters x and z within ±0.2 of the block centre: (0..1 − 0.5) × 0.4.
        double x = pos.getX() + 0.5 + (rand.nextDouble() - 0.5) * 0.4;
        double z = pos.getZ() + 0.5 + (rand.nextDouble() - 0.5) * 0.4;
        // Per animate tick: smoke at a 1-in-3 chance, flame at 1-in-8, crackle at 1-in-20.
        if (rand.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.SMOKE, x, pos.getY() + 0.65, z, 0, 0.02, 0);
        }
        if (rand.nextInt(8) == 0) {
            level.addParticle(ParticleTypes.FLAME, x, pos.getY() + 0.5, z, 0, 0.005, 0);
        }
        if (rand.nextInt(20) == 0) {
            // Heard only on this client, with volume 0.4–0.7 and pitch 0.8–1.2. The final false
            // means no distance delay.
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, SoundEvents.CAMPFIRE_CRACKLE,
                    SoundSource.BLOCKS, 0.4F + rand.nextFloat() * 0.3F, 0.8F + rand.nextFloat() * 0.4F, false);
        }
    }

    // The block entity drops what lies on the net (preRemoveSideEffects).

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShichirinBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Clients get no ticker. createTickerHelper gives one only when the type matches
        // SHICHIRIN.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.SHICHIRIN.get(), ShichirinBlockEntity::serverTick);
    }
}
