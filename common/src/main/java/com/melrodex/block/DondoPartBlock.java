package com.melrodex.block;

import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.platform.extensions.IExplosionResistantBlock;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One of the eight hidden blocks surrounding a {@link DondoBlock}. Together with the centre
 * they make a 3×3 footprint. Breaking and right-clicking a part redirect to the centre block
 * (which holds the {@link DondoBlockEntity}); a part removes itself once the centre is gone.
 */
public class DondoPartBlock extends Block implements IExplosionResistantBlock {

	/** Index into {@link #OFFSETS}; the part's position relative to the centre. */
	public static final IntegerProperty OFFSET = IntegerProperty.create("offset", 0, 7);

	/** Horizontal (dx, dz) of each of the eight surrounding cells. */
	public static final int[][] OFFSETS = {
			{ -1, -1 }, { 0, -1 }, { 1, -1 },
			{ -1, 0 },             { 1, 0 },
			{ -1, 1 }, { 0, 1 }, { 1, 1 } };

	/**
	 * Indexed by the OFFSET value, in the same order as OFFSETS.
	 */
	private static final VoxelShape[] SHAPES = new VoxelShape[8];

	static {
		// Each shape covers the half of its cell nearest the centre. Edge cells are 12px tall,
		// corner cells 6px.
		for (int i = 0; i < 8; i++) {
			int dx = OFFSETS[i][0];
			int dz = OFFSETS[i][1];
			boolean corner = dx != 0 && dz != 0;
			// Example: offset 0 is (-1, -1), a corner, so its box is x 6..16, z 6..16, 6px tall.
			// Offset 4 is (1, 0), an edge, so its box is x 0..10, z 0..16, 12px tall.
			double minX = dx < 0 ? 6 : 0;
			double maxX = dx > 0 ? 10 : 16;
			double minZ = dz < 0 ? 6 : 0;
			double maxZ = dz > 0 ? 10 : 16;
			SHAPES[i] = Block.box(minX, 0, minZ, maxX, corner ? 6 : 12, maxZ);
		}
	}

	public DondoPartBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.registerDefaultState(this.stateDefinition.any().setValue(OFFSET, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(OFFSET);
	}

	/** The centre position this part belongs to. */
	public static BlockPos centreOf(BlockPos partPos, BlockState partState) {
		// OFFSET can only hold 0..7, so this index always falls inside OFFSETS.
		int[] o = OFFSETS[partState.getValue(OFFSET)];
		// The offset is subtracted to step back to the centre. Example: a part with OFFSET 2,
		// which is (1, -1), at (x+1, z-1) maps to (x, z).
		return partPos.offset(-o[0], 0, -o[1]);
	}

	@Override
	public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
		// While the centre is burning, the resistance is huge, so explosions cannot strip parts
		// from a lit fire. Otherwise the block's own configured resistance applies.
		return DondoBlock.burning(level.getBlockState(centreOf(pos, state)))
				? 3.6E06F
				: this.getExplosionResistance();
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPES[state.getValue(OFFSET)];
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	/**
	 * This runs on any neighbour change, not only the centre's, and re-tests the centre each time.
	 */
	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
			Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
		// Vanish as soon as the centre is gone.
		return level.getBlockState(centreOf(pos, state)).is(ModBlocks.DONDO.get()) ? state : Blocks.AIR.defaultBlockState();
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		// This is the same test as updateShape, so a part cannot stand without a dondo centre at
		// its computed position.
		return level.getBlockState(centreOf(pos, state)).is(ModBlocks.DONDO.get());
	}

	@Override
	protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
		// Defer to the centre's break speed while it exists.
		BlockPos centre = centreOf(pos, state);
		// If the centre is already gone, the part falls back to its own break speed.
		BlockState bale = level.getBlockState(centre);
		return bale.is(ModBlocks.DONDO.get())
				? bale.getDestroyProgress(player, level, centre)
				: super.getDestroyProgress(state, player, level, pos);
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// Breaking a part breaks the centre too; it drops only outside creative.
		BlockPos centre = centreOf(pos, state);
		// Destroying the centre then turns the remaining parts to air through their updateShape.
		if (!level.isClientSide() && level.getBlockState(centre).is(ModBlocks.DONDO.get())) {
			level.destroyBlock(centre, !player.isCreative(), player);
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
			InteractionHand hand, BlockHitResult hit) {
		// Delegate to the centre's block entity.
		BlockPos centre = centreOf(pos, state);
		// If the centre has no dondo block entity, the click falls through to the empty-hand path,
		// which then also passes.
		if (level.getBlockEntity(centre) instanceof DondoBlockEntity dondo) {
			return dondo.useItem(stack, player, hand);
		}
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Delegate to the centre's block entity.
		BlockPos centre = centreOf(pos, state);
		if (level.getBlockEntity(centre) instanceof DondoBlockEntity dondo) {
			return dondo.useEmpty(player);
		}
		return InteractionResult.PASS;
	}

	@Override
	public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
		// Pick-block on any part gives the dondo yaki item.
		return new ItemStack(ModItems.DONDO_YAKI.get());
	}
}
