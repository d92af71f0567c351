/*
 * Lets listeners reshape a broken block's drops by wrapping the getDrops call inside
 * Block.dropResources. The real call still computes the stacks, and each non-empty stack becomes
 * an item entity at the block centre. Those entities go into a mutable list carried by a
 * BlockDropsEvent on the game bus. After the post, the game gets either an empty list (cancelled)
 * or the stacks of whatever entities the list then holds, in list order, and spawns those itself.
 */
package com.melrodex.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.event.BlockDropsEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Posts {@link BlockDropsEvent} for the drops of a broken block. Listeners get the drops as item
 * entities at the block's centre and may change, add or remove them; a cancelled event drops
 * nothing.
 */
@Mixin(Block.class)
abstract class BlockMixin {

    /**
     * Static, like the getDrops call it wraps; original runs the real getDrops with the same
     * arguments.
     */
    @WrapOperation(
            method = "dropResources(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/entity/BlockEntity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/Block;getDrops(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/entity/BlockEntity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;)Ljava/util/List;"))
    private static List<ItemStack> nyd$blockDrops(BlockState state, ServerLevel level, BlockPos pos,
            BlockEntity blockEntity, Entity breaker, ItemStack tool, Operation<List<ItemStack>> original) {
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : original.call(state, level, pos, blockEntity, breaker, tool)) {
            // Empty stacks are dropped here, so listeners never see them.
            if (!stack.isEmpty()) {
                // Example: pos (10, 64, -3) gives an entity at (10.5, 64.5, -2.5). These entities
                // only carry stacks for the event; nothing here adds them to the level.
                drops.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
            }
        }
        // The list is handed over by reference, so whatever listeners add, remove or replace in it
        // is what the loop below reads back.
        if (EventBus.GAME.post(new BlockDropsEvent(level, pos, state, blockEntity, drops, breaker, tool)).isCanceled()) {
            // On cancel an empty immutable list goes back, so dropResources spawns nothing.
            return List.of();
        }
        // The game drops what the listeners left, as stacks.
        List<ItemStack> out = new ArrayList<>(drops.size());
        // Each stack is taken as it now stands, so a listener that changed an entity's item in
        // place changes the drop.
        for (ItemEntity drop : drops) {
            out.add(drop.getItem());
        }
        return out;
    }
}
