/*
 * Adapts the shared SwapCatch loot logic to NeoForge's global loot modifier system. The codec
 * decodes the standard loot-modifier fields plus an item tag and a loot table key. When the
 * inherited conditions pass, doApply hands the generated loot to SwapCatch.apply with these two
 * values and returns its list.
 */
package com.melrodex.neoforge;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrodex.osechi.SwapCatch;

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
 * NeoForge wrapper of {@link SwapCatch}: a global loot modifier configured with a catch item tag
 * and a loot table.
 */
public class SwapCatchModifier extends LootModifier {

    /**
     * codecStart supplies the shared conditions and priority fields. The JSON fields catch and
     * table then map to catchTag and table in constructor argument order.
     */
    public static final MapCodec<SwapCatchModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
            .and(inst.group(
                    TagKey.hashedCodec(Registries.ITEM).fieldOf("catch").forGetter(m -> m.catchTag),
                    ResourceKey.codec(Registries.LOOT_TABLE).fieldOf("table").forGetter(m -> m.table)))
            .apply(inst, SwapCatchModifier::new));

    private final TagKey<Item> catchTag;
    private final ResourceKey<LootTable> table;

    public SwapCatchModifier(Optional<Holder<LootItemCondition>> conditions, int priority,
                             TagKey<Item> catchTag, ResourceKey<LootTable> table) {
        super(conditions, priority);
        this.catchTag = catchTag;
        this.table = table;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // All replacement logic lives in SwapCatch. This class only provides the configured tag
        // and table.
        return SwapCatch.apply(loot, context, catchTag, table);
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        // The codec comes from the SWAP_CATCH registry entry rather than the static CODEC field,
        // so it must be registered before it is read.
        return ModLootModifiers.SWAP_CATCH.get();
    }
}
