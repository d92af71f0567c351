package com.melrodex.osechi;

import com.melrodex.MelroDex;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

/// Swaps a tagged catch in a loot drop for the items of another loot table.
public final class SwapCatch {
    public static final ResourceKey<LootTable> FISHING = BuiltInLootTables.FISHING;
    public static final TagKey<Item> CATCH = ItemTags.FISHES;
    public static final ResourceKey<LootTable> EXTRAS = ResourceKey.create(
            Registries.LOOT_TABLE, MelroDex.id("gameplay/fishing_extras"));

    private SwapCatch() {
    }

    /// Replaces the first stack in the tag with one roll of the table; if the table is missing
    /// or rolls nothing, the loot is left as is.
    public static ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> loot, LootContext context,
                                                   TagKey<Item> catchTag,
                                                   ResourceKey<LootTable> table) {
        // Only the first stack in the tag is swapped; later matching stacks stay.
        for (int i = 0; i < loot.size(); i++) {
            if (!loot.get(i).is(catchTag)) continue;
            // The table is looked up only once a tagged stack is found.
            Optional<Holder.Reference<LootTable>> swap = context.getResolver().get(table);
            if (swap.isEmpty()) return loot;
            ObjectArrayList<ItemStack> caught = new ObjectArrayList<>();
            // The splitter breaks results into stacks within max size. Results go into a separate
            // list, so the loot is untouched if the roll is empty.
            swap.get().value().getRandomItemsRaw(context, LootTable.createStackSplitter(context.getLevel(), caught::add));
            if (!caught.isEmpty()) {
                loot.remove(i);
                // Inserting at i puts the replacement where the catch was. The list is changed in
                // place as well as returned.
                loot.addAll(i, caught);
            }
            return loot;
        }
        return loot;
    }
}
