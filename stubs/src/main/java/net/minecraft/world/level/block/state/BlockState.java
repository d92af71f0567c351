// Stand-in for Minecraft's BlockState: written from this mod's calls, not the real class.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        for (Holder<Block> h : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
            if (h.value() == owner) return true;
        }
        return false;
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean canOcclude() {
        return owner.properties().canOcclude;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime;
    }

    public int getLightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    public int getLightEmission(BlockGetter level, BlockPos pos) {
        return getLightEmission();
    }

    public FluidState getFluidState() {
        // Always the empty fluid, unlike the real state, which caches its block's fluid state, so
        // a waterlogged block reports no water here.
        return Fluids.EMPTY.defaultFluidState();
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    boolean isCollisionShapeFullBlock() {
        VoxelShape s = getCollisionShape(null, BlockPos.ZERO);
        // Counts as full only when one box is exactly the unit cube, while the real test compares
        // the whole shape with a full block, so a cube built from several boxes is not full here.
        return !s.isEmpty() && s.toAabbs().contains(new AABB(0, 0, 0, 1, 1, 1));
    }

    /** Sturdy when the collision shape covers the whole face on that side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        VoxelShape s = getCollisionShape(level, pos);
        // Each box must cover the face alone; the real check joins the shape's whole face, so two
        // half-boxes that together cover it give a sturdy face in the game but not in this stub.
        for (AABB b : s.toAabbs()) {
            boolean full = switch (face) {
                case UP -> b.maxY >= 1 && b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1;
                case DOWN -> b.minY <= 0 && b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1;
                case NORTH -> b.minZ <= 0 && b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1;
                case SOUTH -> b.maxZ >= 1 && b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1;
                case WEST -> b.minX <= 0 && b.minZ <= 0 && b.maxZ >= 1 && b.minY <= 0 && b.maxY >= 1;
                case EAST -> b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1 && b.minY <= 0 && b.maxY >= 1;
            };
            if (full) return true;
        }
        return false;
    }

    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        return owner.getDestroyProgress(this, player, level, pos);
    }

    public boolean isPathfindable(PathComputationType type) {
        return owner.isPathfindable(this, type);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
            BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moved) {
        owner.neighborChanged(this, level, pos, neighborBlock, fromPos, moved);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moved) {
        owner.onPlace(this, level, pos, oldState, moved);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean moved) {
        owner.affectNeighborsAfterRemoval(this, level, pos, moved);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void attack(Level level, BlockPos pos, Player player) {
        owner.attack(this, level, pos, player);
    }

    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) {
        return owner.triggerEvent(this, level, pos, id, param);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
        return owner instanceof EntityBlock eb ? eb.getTicker(level, this, type) : null;
    }

    public List<ItemStack> getDrops(LootParams.Builder params) {
        return owner.getDrops(this, params);
    }
}
