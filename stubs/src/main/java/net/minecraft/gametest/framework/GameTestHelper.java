// Stand-in for Minecraft's GameTestHelper: written from this mod's calls, not the real class.
// A test's view of its area of a ServerLevel: positions are relative to the area's origin.
// The runner calls tick() each server tick and reads isDone()/getError().
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Delayed> delayed = new ArrayList<>();
    private int tick;
    private boolean succeeded;
    private Throwable error;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin.immutable();
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * Plain offset from the origin, with no turning; Minecraft's helper also rotates the position
     * by the test structure's rotation.
     */
    public BlockPos absolutePos(BlockPos rel) {
        return origin.offset(rel.getX(), rel.getY(), rel.getZ());
    }

    /**
     * Plain inverse offset, with no turning; Minecraft's helper also undoes the structure's
     * rotation.
     */
    public BlockPos relativePos(BlockPos abs) {
        return abs.offset(-origin.getX(), -origin.getY(), -origin.getZ());
    }

    /**
     * This adds the origin only, where Minecraft also applies the structure's rotation.
     */
    public Vec3 absoluteVec(Vec3 rel) {
        return rel.add(origin.getX(), origin.getY(), origin.getZ());
    }

    // ---- blocks

    public void setBlock(BlockPos rel, Block block) {
        setBlock(rel, block.defaultBlockState());
    }

    public void setBlock(BlockPos rel, BlockState state) {
        level.setBlock(absolutePos(rel), state, Block.UPDATE_ALL);
    }

    public BlockState getBlockState(BlockPos rel) {
        return level.getBlockState(absolutePos(rel));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos rel) {
        BlockEntity be = level.getBlockEntity(absolutePos(rel));
        if (be == null) throw new GameTestAssertException("Missing block entity at " + rel, tick);
        return (T) be;
    }

    /** Uses the block with the player's main hand, as a right click does. */
    public void useBlock(BlockPos rel, Player player) {
        BlockPos abs = absolutePos(rel);
        useBlock(rel, player, new BlockHitResult(Vec3.atCenterOf(abs), Direction.NORTH, abs, true));
    }

    public void useBlock(BlockPos rel, Player player, BlockHitResult hit) {
        BlockState state = level.getBlockState(absolutePos(rel));
        InteractionHand hand = InteractionHand.MAIN_HAND;
        InteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
        if (result.consumesAction()) return;
        if (result == InteractionResult.TRY_WITH_EMPTY_HAND && state.useWithoutItem(level, player, hit).consumesAction()) return;
        player.getItemInHand(hand).useOn(new UseOnContext(player, hand, hit));
    }

    // ---- entities

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos rel) {
        return spawn(type, Vec3.atBottomCenterOf(rel));
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 rel) {
        E entity = type.create(level, EntitySpawnReason.STRUCTURE);
        if (entity == null) throw new GameTestAssertException("Failed to create entity " + type, tick);
        if (entity instanceof Mob mob) mob.setPersistenceRequired();
        Vec3 abs = absoluteVec(rel);
        entity.snapTo(abs.x, abs.y, abs.z, entity.getYRot(), entity.getXRot());
        level.addFreshEntity(entity);
        return entity;
    }

    /** A mob that stands still: no AI runs for it. */
    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos rel) {
        return spawnWithNoFreeWill(type, Vec3.atBottomCenterOf(rel));
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, Vec3 rel) {
        E mob = spawn(type, rel);
        mob.setNoAi(true);
        return mob;
    }

    /** A player of the given game mode that is not added to the level. */
    public Player makeMockPlayer(GameType gameType) {
        // Builds a full ServerPlayer and sets its mode; Minecraft's helper makes a bare Player
        // subclass that only reports the given mode.
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(gameType);
        return player;
    }

    /** A server player placed in this level, in creative mode, at the area's origin. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(GameType.CREATIVE);
        player.snapTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
        // A mock connection: no client on the other end, none listens for the mod's payloads.
        player.connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(player) {
            @Override
            public boolean hasChannel(net.minecraft.resources.Identifier id) {
                return false;
            }
        };
        level.getServer().getPlayerList().placeNewPlayer(player);
        return player;
    }

    // ---- assertions and flow

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message, tick);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message, tick);
    }

    public void fail(String message) {
        throw new GameTestAssertException(message, tick);
    }

    public void assertBlockPresent(Block block, BlockPos rel) {
        BlockState state = getBlockState(rel);
        if (!state.is(block)) {
            throw new GameTestAssertException("Expected " + block + " at " + rel + ", got " + state.getBlock(), tick);
        }
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos rel, Property<T> property, T value) {
        BlockState state = getBlockState(rel);
        if (!state.hasProperty(property)) {
            throw new GameTestAssertException("Block " + state + " at " + rel + " has no property " + property.getName(), tick);
        }
        T actual = state.getValue(property);
        if (!actual.equals(value)) {
            throw new GameTestAssertException("Expected " + property.getName() + "=" + value + " at " + rel + ", got " + actual, tick);
        }
    }

    public void succeed() {
        if (error == null) succeeded = true;
    }

    public void runAfterDelay(long ticks, Runnable task) {
        delayed.add(new Delayed(tick + ticks, task));
    }

    /** One tick of the test: runs the delayed tasks that are due; an assertion ends it failed. */
    public void tick() {
        tick++;
        for (Delayed d : new ArrayList<>(delayed)) {
            if (isDone()) return;
            if (d.at <= tick) {
                delayed.remove(d);
                runGuarded(d.task);
            }
        }
    }

    /** Runs part of the test (its body, or a delayed task), recording a failure. */
    public void runGuarded(Runnable part) {
        try {
            part.run();
        } catch (Throwable t) {
            if (error == null && !succeeded) error = t;
        }
    }

    public int getTick() {
        return tick;
    }

    public boolean isDone() {
        return succeeded || error != null;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public Throwable getError() {
        return error;
    }

    private record Delayed(long at, Runnable task) {
    }
}
