package com.melrodex.block;

import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A three-tier jubako. Each tier holds nine servings in a 3×3 grid. Opening lays the two
 * outer tiers out as part blocks beside the master.
 */
public class JubakoBlock extends BaseEntityBlock {
	public static final MapCodec<JubakoBlock> CODEC = simpleCodec(JubakoBlock::new);
	/** Facing of the front edge; the tier layout and slot mapping depend on this. */
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	/**
	 * OPEN is true while the two outer tiers exist as part blocks; close and removal only touch
	 * the parts when it is set.
	 */
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

	public static final VoxelShape CLOSED = Block.box(2, 0, 2, 14, 14, 14);
	/**
	 * When open, the master itself shows only a single 5px tier.
	 */
	public static final VoxelShape TIER = Block.box(2, 0, 2, 14, 5, 14);

	@Override
	protected MapCodec<? extends BaseEntityBlock> codec() {
		return CODEC;
	}

	public JubakoBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.registerDefaultState(this.stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(OPEN, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, OPEN);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The front faces back toward the placing player.
		return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return state.getValue(OPEN) ? TIER : CLOSED;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	protected boolean isPathfindable(BlockState state, PathComputationType type) {
		return false;
	}

	// -- geometry -------------------------------------------------------------------

	/**
	 * The world cell holding a tier: tier 0 on the clockwise side, tier 2 on the
	 * counter-clockwise side, any other tier at the master.
	 */
	public static BlockPos tierCell(BlockPos master, Direction facing, int tier) {
		// Tier 1 lives in the master cell; any tier other than 0 or 2 maps there as well.
		return switch (tier) {
			case 0 -> master.relative(facing.getClockWise());
			case 2 -> master.relative(facing.getCounterClockWise());
			default -> master;
		};
	}

	/**
	 * The slot (0–8, row-major) of a clicked point. The hit is taken relative to the targeted
	 * cell, rotated into the box's own orientation and clamped to the 3×3 grid.
	 */
	public static int cellAt(Direction facing, BlockPos cell, Vec3 hit) {
		Vector3f local = new Vector3f(
				(float) (hit.x - cell.getX() - 0.5),
				0f,
				(float) (hit.z - cell.getZ() - 0.5));
		// Example: NORTH has a yaw of 180, so the rotation is 360 degrees and the hit is
		// unchanged. SOUTH has a yaw of 0, so it turns 180 degrees and both axes flip.
		local.rotateY((float) Math.toRadians(facing.toYRot() + 180.0f));
		// The box spans 2..14px, which is -6..6px from the cell centre. Adding 6 and dividing by 4
		// gives three 4px bands. Example: local x 0.1 gives 1.6px, then 7.6 / 4 = 1.9, so column
		// 1. Clicks past the box edge clamp to column 0 or 2.
		int col = Math.max(0, Math.min(2, (int) Math.floor((local.x * 16 + 6) / 4)));
		int row = Math.max(0, Math.min(2, (int) Math.floor((local.z * 16 + 6) / 4)));
		return row * 3 + col;
	}

	/** True when both outer tier cells are replaceable and free of fluid. */
	public static boolean canOpen(LevelReader level, BlockPos pos, Direction facing) {
		// Only tiers 0 and 2 need free cells; tier 1 stays in the master cell.
		for (int tier : new int[] { 0, 2 }) {
			BlockPos cell = tierCell(pos, facing, tier);
			BlockState there = level.getBlockState(cell);
			// Fluid is rejected even when the block reports itself as replaceable.
			if (!there.canBeReplaced() || !level.getFluidState(cell).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public static void open(Level level, BlockPos pos, BlockState state) {
		Direction facing = state.getValue(FACING);
		// open does not check for space itself. Callers must check canOpen first, because the
		// parts overwrite whatever is in the tier cells.
		level.setBlock(pos, state.setValue(OPEN, true), Block.UPDATE_ALL);
		for (int tier : new int[] { 0, 2 }) {
			level.setBlock(tierCell(pos, facing, tier),
					ModBlocks.JUBAKO_PART.get().defaultBlockState()
							.setValue(JubakoPartBlock.FACING, facing)
							.setValue(JubakoPartBlock.TIER, tier),
					Block.UPDATE_ALL);
		}
		level.playSound(null, pos, SoundEvents.BAMBOO_WOOD_PLACE, SoundSource.BLOCKS, 1.0f, 1.3f);
		level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.5f, 1.6f);
	}

	public static void close(Level level, BlockPos pos, BlockState state) {
		Direction facing = state.getValue(FACING);
		for (int tier : new int[] { 0, 2 }) {
			BlockPos cell = tierCell(pos, facing, tier);
			// Only real part blocks are removed, so anything else that now occupies a tier cell is
			// left alone.
			if (level.getBlockState(cell).is(ModBlocks.JUBAKO_PART.get())) {
				level.removeBlock(cell, false);
			}
		}
		// Only reset the master if it is still there.
		if (level.getBlockState(pos).is(state.getBlock())) {
			level.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
		}
		level.playSound(null, pos, SoundEvents.BAMBOO_WOOD_PLACE, SoundSource.BLOCKS, 1.0f, 1.0f);
	}

	// -- interaction ------------------------------------------------------------------

	/**
	 * Item interaction with the box at {@code master}: {@code state} is the master's state,
	 * {@code cell}/{@code tier} identify the tier being targeted.
	 */
	public static InteractionResult interact(ItemStack stack, BlockState state, Level level,
			BlockPos master, BlockPos cell, int tier, Player player, BlockHitResult hit) {
		// Without the block entity, the click is handed to the empty-hand path.
		if (!(level.getBlockEntity(master) instanceof JubakoBlockEntity jubako)) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		boolean open = state.getValue(OPEN);
		if (stack.isEmpty()) {
			// Bare hand: hands off to the empty interaction.
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		// The client only reports success; the server makes every change.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		// Slots run 0..26 as tier * 9 + cell. Example: tier 2, cell 4 gives 22. A closed box
		// passes -1, because no grid is exposed.
		int slot = open ? tier * JubakoBlockEntity.CELLS + cellAt(state.getValue(FACING), cell, hit.getLocation()) : -1;
		// IWAI_BASHI eats from the targeted slot and only works while the box is open.
		if (stack.is(ModItems.IWAI_BASHI.get())) {
			if (!open) {
				player.sendOverlayMessage(Component.translatable("message.melrodex.jubako.open_first"));
				return InteractionResult.CONSUME;
			}
			jubako.eatServing(player, slot);
			return InteractionResult.CONSUME;
		}
		// Items the box does not accept fall through to the empty-hand path.
		if (JubakoBlockEntity.accepts(stack)) {
			jubako.placeServing(player, stack, slot);
			return InteractionResult.CONSUME;
		}
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// Clicking the master block always targets the middle tier, 1.
		return interact(stack, state, level, pos, pos, 1, player, hit);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		return interactEmpty(state, level, pos, pos, 1, player, hit);
	}

	/**
	 * Empty-hand interaction with the box at {@code master}. Sneaking closes an open box or
	 * picks up a closed one with its contents; otherwise a closed box opens and an open one
	 * gives up the targeted serving.
	 */
	public static InteractionResult interactEmpty(BlockState state, Level level, BlockPos master,
			BlockPos cell, int tier, Player player, BlockHitResult hit) {
		if (!(level.getBlockEntity(master) instanceof JubakoBlockEntity jubako)) {
			return InteractionResult.PASS;
		}
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		boolean open = state.getValue(OPEN);

		// Sneaking is checked before the open/take branch, so a sneaking player never opens the
		// box or takes a serving.
		if (player.isSecondaryUseActive()) {
			if (open) {
				close(level, master, state);
			} else {
				// The contents are captured into the item before being cleared, so they survive
				// only in the returned item.
				ItemStack item = jubako.toItem();
				jubako.clearContent();
				level.removeBlock(master, false);
				// If the inventory is full, the box is dropped at the player instead of being
				// lost.
				if (!player.getInventory().add(item)) {
					player.drop(item, false, Prediction.SERVER_ONLY);
				}
				level.playSound(null, master, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.8f, 0.9f);
			}
			return InteractionResult.CONSUME;
		}

		if (!open) {
			if (canOpen(level, master, state.getValue(FACING))) {
				open(level, master, state);
			} else {
				player.sendOverlayMessage(Component.translatable("message.melrodex.jubako.no_room"));
			}
			return InteractionResult.CONSUME;
		}

		// The box is known to be open here, so the slot is always in 0..26.
		int slot = tier * JubakoBlockEntity.CELLS + cellAt(state.getValue(FACING), cell, hit.getLocation());
		jubako.takeServing(player, slot);
		return InteractionResult.CONSUME;
	}

	@Override
	protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
		// Remove the outer tier parts together with the master.
		if (state.getValue(OPEN)) {
			Direction facing = state.getValue(FACING);
			for (int tier : new int[] { 0, 2 }) {
				BlockPos cell = tierCell(pos, facing, tier);
				if (level.getBlockState(cell).is(ModBlocks.JUBAKO_PART.get())) {
					level.removeBlock(cell, false);
				}
			}
		}
		super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// Creative destruction must not silently eat the contents: drop them as the box item.
		if (!level.isClientSide() && player.isCreative()
				&& level.getBlockEntity(pos) instanceof JubakoBlockEntity jubako && !jubako.isEmpty()) {
			// An empty box drops nothing in creative. The drop gets the normal pickup delay so the
			// breaking player does not grab it at once.
			var drop = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, jubako.toItem());
			drop.setDefaultPickUpDelay();
			level.addFreshEntity(drop);
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
		// Pick-block gives a plain jubako without its contents.
		return new ItemStack(ModItems.JUBAKO.get());
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new JubakoBlockEntity(pos, state);
	}
}
