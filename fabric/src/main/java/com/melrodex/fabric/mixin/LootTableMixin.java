/*
 * Swaps part of a fishing catch after LootTable.getRandomItems has rolled it. The swap happens
 * only when the table is SwapCatch.FISHING and a float from the loot context's random falls below
 * 0.18. In that case the loot goes to SwapCatch.apply with the catch and extras tables; every
 * other roll is returned unchanged.
 */
package com.melrodex.fabric.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.melrodex.osechi.SwapCatch;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The fishing catch swap that NeoForge applies as the global loot modifier
 * {@code melrodex:swap_catch}: with the same conditions (the fishing table, an 18% chance) the
 * first fish of a catch is replaced by a roll of the extras table.
 */
@Mixin(LootTable.class)
abstract class LootTableMixin {
    @ModifyReturnValue(method = "getRandomItems(Lnet/minecraft/world/level/storage/loot/LootParams;)Lit/unimi/dsi/fastutil/objects/ObjectArrayList;",
            at = @At("RETURN"))
    private ObjectArrayList<ItemStack> nyd$swapCatch(ObjectArrayList<ItemStack> loot, @Local LootContext context) {
        // The cast through Object lets the mixin see itself as the LootTable it is applied to. The
        // || short-circuits, so a float is drawn only for the fishing table and other tables'
        // random sequences are left alone.
        if (!SwapCatch.FISHING.equals(((LootTable) (Object) this).getLootTableId())
                // The chance of data/melrodex/loot_modifiers/swap_catch.json.
                || context.getRandom().nextFloat() >= 0.18f) {
            // nextFloat lies in [0, 1), so draws of 0.18 and above, 82% of them, keep the roll as
            // it came.
            return loot;
        }
        return SwapCatch.apply(loot, context, SwapCatch.CATCH, SwapCatch.EXTRAS);
    }
}
