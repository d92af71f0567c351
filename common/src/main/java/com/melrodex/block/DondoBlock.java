package com.melrodex.block;

import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.platform.extensions.IExplosionResistantBlock;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * どんど焼きの櫓の中心。周りの8マスは {@link DondoPartBlock} が埋め、3×3 の足場になる。
 * 積み上げ・点火・灰の回収はすべて {@link DondoBlockEntity} が行い、このブロックはクリックを
 * そのまま渡すだけ。火の段階は {@link #FIRE} に映され、明るさもそれで決まる。
 */
public class DondoBlock extends BaseEntityBlock implements IExplosionResistantBlock {
    public static final MapCodec<DondoBlock> CODEC = simpleCodec(DondoBlock::new);

    /** The fire as the block shows it; the block entity keeps it in line with its phase. */
    public enum Fire implements StringRepresentable {
        NONE("none", 0),
        BURNING("burning", 15),
        EMBERS("embers", 8),
        ASH("ash", 0);

        private final String name;
        /** Light level of the centre block in this state (ModBlocks reads it). */
        public final int light;

        Fire(String name, int light) {
            this.name = name;
            this.light = light;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public static final EnumProperty<Fire> FIRE = EnumProperty.create("fire", Fire.class);

    /** The straw frame around the centre pole, a little narrower than the cell. */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 16, 15);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public DondoBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FIRE, Fire.NONE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FIRE);
    }

    /**
     * Whether {@code state} is a dondo centre that is alight (burning or smouldering). Any other
     * state, air included, is not.
     */
    public static boolean burning(BlockState state) {
        if (!(state.getBlock() instanceof DondoBlock)) return false;
        Fire fire = state.getValue(FIRE);
        return fire == Fire.BURNING || fire == Fire.EMBERS;
    }

    /**
     * Fills the eight cells around {@code centre} (an absolute position) with part blocks, each
     * told its offset so it can find the centre again.
     */
    public static void placeParts(Level level, BlockPos centre) {
        for (int i = 0; i < DondoPartBlock.OFFSETS.length; i++) {
            int[] o = DondoPartBlock.OFFSETS[i];
            level.setBlock(centre.offset(o[0], 0, o[1]),
                    ModBlocks.DONDO_PART.get().defaultBlockState().setValue(DondoPartBlock.OFFSET, i),
                    Block.UPDATE_ALL);
        }
    }

    /** True when all eight part cells are free (replaceable and without fluid). */
    private static boolean roomForParts(LevelReader level, BlockPos centre) {
        for (int[] o : DondoPartBlock.OFFSETS) {
            BlockPos cell = centre.offset(o[0], 0, o[1]);
            if (!level.getBlockState(cell).canBeReplaced() || !level.getFluidState(cell).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The pyre needs its whole 3×3 footprint; otherwise it cannot be placed here.
        return roomForParts(ctx.getLevel(), ctx.getClickedPos()) ? defaultBlockState() : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide()) {
            placeParts(level, pos);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** DondoRenderer draws the frame, the straw, the fire and the ash. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        // A lit pyre cannot be blown apart, just like its parts.
        return burning(state) ? 3.6E06F : this.getExplosionResistance();
    }

    /**
     * The block entity's answer is returned as it is: its SUCCESS keeps flint and steel from
     * placing fire and a kadomatsu item from placing its block.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof DondoBlockEntity dondo) {
            return dondo.useItem(stack, player, hand);
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof DondoBlockEntity dondo) {
            return dondo.useEmpty(player);
        }
        return InteractionResult.PASS;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(ModItems.DONDO_YAKI.get());
    }

    // The parts vanish on their own once the centre is gone (DondoPartBlock.updateShape), and the
    // block entity drops the pile or the ash itself (preRemoveSideEffects), so removal needs
    // nothing here.

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DondoBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.DONDO.get(), DondoBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.DONDO.get(), DondoBlockEntity::serverTick);
    }
}
