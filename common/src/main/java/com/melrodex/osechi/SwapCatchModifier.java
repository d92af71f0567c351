/*
 * Swaps one matching stack in already-generated loot for a fresh roll from another loot table,
 * using the same loot context. Once its conditions pass, doApply scans the loot in order, acts
 * only on the first stack in the item tag, and returns the list it was given, changed in place.
 * The codec reads the shared conditions plus the "catch" and "table" fields. codec() hands back
 * the entry registered in ModLootModifiers, so that registration must be in place first.
 */
package com.melrodex.osechi;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrodex.registry.ModLootModifiers;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Replaces the first loot stack matching the configured item tag with the items
 * rolled from the configured loot table. If the table rolls nothing, the loot is
 * left unchanged.
 */
public class SwapCatchModifier extends LootModifier {
	/**
	 * codecStart supplies the conditions array, which becomes the constructor's first argument;
	 * "catch" is parsed as a tag id written with a leading hash.
	 */
	public static final MapCodec<SwapCatchModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
			.and(inst.group(
					TagKey.hashedCodec(Registries.ITEM).fieldOf("catch").forGetter(m -> m.catchTag),
					ResourceKey.codec(Registries.LOOT_TABLE).fieldOf("table").forGetter(m -> m.table)))
			.apply(inst, SwapCatchModifier::new));

	/** Items to swap out. */
	private final TagKey<Item> catchTag;
	/** The loot table to roll replacements from. */
	private final ResourceKey<LootTable> table;

	public SwapCatchModifier(final LootItemCondition[] conditions, final TagKey<Item> catchTag, final ResourceKey<LootTable> table) {
		super(conditions);
		this.catchTag = catchTag;
		this.table = table;
	}

	@Override
	protected ObjectArrayList<ItemStack> doApply(final ObjectArrayList<ItemStack> loot, final LootContext context) {
		// An index loop is used because the stack at i is replaced in place; returning right after
		// the first match leaves later matching stacks untouched.
		for (int i = 0; i < loot.size(); i++) {
			if (!loot.get(i).is(catchTag)) continue;
			// The table is resolved only after a match, so loot with no matching stack never needs
			// a lookup.
			final Optional<Holder.Reference<LootTable>> swap = context.getResolver().get(Registries.LOOT_TABLE, table);
			if (swap.isEmpty()) return loot; // configured table is not present
			final ObjectArrayList<ItemStack> replacement = new ObjectArrayList<>();
			// The splitter breaks oversized rolls into stacks no larger than the item's maximum,
			// e.g. 70 of a 64-stack item arrive as 64 and 6.
			swap.get().value().getRandomItemsRaw(context, LootTable.createStackSplitter(context.getLevel(), replacement::add));
			if (!replacement.isEmpty()) {
				// Inserting at i keeps the replacement in the old slot: [A, fish, B] with rolled X
				// and Y becomes [A, X, Y, B].
				loot.remove(i);
				loot.addAll(i, replacement);
			}
			return loot;
		}
		return loot;
	}

	@Override
	public MapCodec<? extends IGlobalLootModifier> codec() {
		return ModLootModifiers.SWAP_CATCH.get();
	}
}
