/*
 * A bush that ages from 0 to MAX_AGE through random ticks or bone meal. From age 2 on it can be
 * picked by hand, which drops mikan and sets it back to age 1. It stands only on dirt-tagged
 * blocks or farmland and turns to air when that support changes. Bone meal or ash held over an
 * unripe bush is passed on to the item; any other held item falls through to picking.
 */
package com.melrodex.block;

import com.melrodex.item.DondoAshItem;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * みかんの木（茂み）。みかんを植えると育ち、実ったら右クリックで収穫して少し若い姿に戻る。
 * スイートベリーと同じ育ち方だが、棘はない。
 */
public class MikanBushBlock extends Block implements BonemealableBlock {
    public static final int MAX_AGE = 3;
    /** 0 seedling, 1 young bush, 2 first fruit, 3 fully ripe. */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, MAX_AGE);

    private static final VoxelShape SEEDLING = Block.box(3, 0, 3, 13, 8, 13);
    private static final VoxelShape BUSH = Block.box(1, 0, 1, 15, 16, 15);

    public MikanBushBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only age 0 uses the small seedling box; every later age fills almost the whole cell.
        return state.getValue(AGE) == 0 ? SEEDLING : BUSH;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState soil = level.getBlockState(pos.below());
        // Any block in the dirt tag, or farmland, can hold the bush; sand or stone cannot.
        return soil.is(BlockTags.DIRT) || soil.is(Blocks.FARMLAND);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction dir, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only a change below rechecks support, and a failed check turns the bush into air with no
        // drop of its own.
        return dir == Direction.DOWN && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // A ripe bush stops random ticking until it is picked back to age 1.
        return state.getValue(AGE) < MAX_AGE;
    }

    /** Grows one age now and then, given enough light. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        // About one random tick in five succeeds, and only when the light above is at least 9. Sky
        // darkening is passed as 0, so night alone does not stop growth.
        if (age < MAX_AGE && random.nextInt(5) == 0 && level.getRawBrightness(pos.above(), 0) >= 9) {
            // UPDATE_CLIENTS sends the new age to clients without notifying neighbours.
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
        }
    }

    /** Bone meal and ash on an unripe bush go to the item, so they grow it instead of picking. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (state.getValue(AGE) < MAX_AGE && (stack.is(Items.BONE_MEAL) || stack.getItem() instanceof DondoAshItem)) {
            // PASS skips empty-hand picking and lets the item's own use act on the bush. A ripe
            // bush falls through instead, so it is picked.
            return InteractionResult.PASS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /** 実ったみかんを摘む。満開なら多め。摘むと若い茂み（AGE 1）に戻る。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        int age = state.getValue(AGE);
        // Ages 0 and 1 carry no fruit, and the click is passed on.
        if (age < 2) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            // Age 2 gives 1 or 2 mikan; age 3 gives 2 or 3.
            int count = 1 + level.getRandom().nextInt(2) + (age == MAX_AGE ? 1 : 0);
            Block.popResource(level, pos, new ItemStack(ModItems.MIKAN.get(), count));
            // The pitch varies randomly between 0.8 and 1.2.
            level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0F,
                    0.8F + level.getRandom().nextFloat() * 0.4F);
            // Both age 2 and age 3 fall back to age 1, so the bush never returns to a seedling.
            level.setBlock(pos, state.setValue(AGE, 1), Block.UPDATE_CLIENTS);
        }
        // SUCCESS is returned on both sides, so the client swings the arm even though only the
        // server drops items.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Every application succeeds, so each bone meal grows the bush one age.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Math.min keeps the age within range; isValidBonemealTarget already rules out MAX_AGE.
        level.setBlock(pos, state.setValue(AGE, Math.min(MAX_AGE, state.getValue(AGE) + 1)), Block.UPDATE_CLIENTS);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // Pick-block gives a mikan, the item the bush is planted from.
        return new ItemStack(ModItems.MIKAN.get());
    }
}
