/*
 * Describes one block break's drops on the server: level, position, state, optional block entity,
 * breaker and tool, plus the drop list. All fields are final, but the list and its stacks are not,
 * so listeners act by editing them in place, or by canceling.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Fired with the item entities a broken block is about to drop. The list is the caller's own,
 * not a copy, so listeners change the drops by editing it or the stacks in it.
 */
public class BlockDropsEvent extends Event implements ICancellableEvent {
    private final ServerLevel level;
    private final BlockPos pos;
    private final BlockState state;
    /**
     * May be null; check before reading it.
     */
    @Nullable private final BlockEntity blockEntity;
    /**
     * Held by reference, so a listener's add or remove reaches the caller and every later
     * listener.
     */
    private final List<ItemEntity> drops;
    @Nullable private final Entity breaker;
    /**
     * Declared without a null annotation, unlike the breaker and the block entity.
     */
    private final ItemStack tool;

    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity,
                           List<ItemEntity> drops, @Nullable Entity breaker, ItemStack tool) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.blockEntity = blockEntity;
        this.drops = drops;
        this.breaker = breaker;
        this.tool = tool;
    }

    public ServerLevel getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getState() { return state; }

    @Nullable public BlockEntity getBlockEntity() { return blockEntity; }

    /**
     * Returns the live list, not a copy; removing entries while iterating needs an iterator or
     * removeIf.
     */
    public List<ItemEntity> getDrops() { return drops; }

    /** The entity that broke the block, or null for breaks without one (e.g. explosions). */
    @Nullable public Entity getBreaker() { return breaker; }

    public ItemStack getTool() { return tool; }
}
