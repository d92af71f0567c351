// Stand-in for Minecraft's LootTable: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import org.jetbrains.annotations.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntries;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/** Pools of weighted entries, rolled against a LootContext; read from data/&lt;ns&gt;/loot_table/*.json. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), List.of());

    /**
     * Loader hook for global loot modifiers (NeoForge): each rewrites the loot a table generated
     * through {@link #getRandomItems(LootParams)}.
     */
    @FunctionalInterface
    public interface LootModifierHook {
        ObjectArrayList<ItemStack> apply(@Nullable ResourceKey<LootTable> table, ObjectArrayList<ItemStack> loot, LootContext context);
    }

    public static final List<LootModifierHook> MODIFIER_HOOKS = new CopyOnWriteArrayList<>();

    private final List<LootPool> pools;
    private final List<LootItemFunction> functions;
    @Nullable private ResourceKey<LootTable> lootTableId;

    LootTable(List<LootPool> pools, List<LootItemFunction> functions) {
        this.pools = List.copyOf(pools);
        this.functions = List.copyOf(functions);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public void setLootTableId(ResourceKey<LootTable> id) {
        this.lootTableId = id;
    }

    @Nullable
    public ResourceKey<LootTable> getLootTableId() {
        return lootTableId;
    }

    /** Every stack each pool rolls, unsplit (counts may exceed a stack). */
    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> out) {
        // A table already being rolled in this context adds nothing; Minecraft's LootTable also
        // skips it but logs a warning about an infinite loop.
        if (!context.pushVisit(this)) return;
        try {
            Consumer<ItemStack> sink = stack -> out.accept(LootItemFunctions.applyAll(functions, stack, context));
            for (LootPool pool : pools) pool.addRandomItems(sink, context);
        } finally {
            context.popVisit(this);
        }
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> out) {
        getRandomItemsRaw(newContext(params), createStackSplitter(params.getLevel(), out));
    }

    /** The loot as stacks no bigger than their maximum, after the loader's loot modifiers. */
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        LootContext context = newContext(params);
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        getRandomItemsRaw(context, createStackSplitter(params.getLevel(), loot::add));
        for (LootModifierHook hook : MODIFIER_HOOKS) loot = hook.apply(lootTableId, loot, context);
        return loot;
    }

    private LootContext newContext(LootParams params) {
        // Minecraft passes the table's own random sequence here; this stub passes none, and its
        // LootContext.Builder ignores the argument anyway.
        LootContext context = new LootContext.Builder(params).create(Optional.empty());
        if (lootTableId != null) context.setQueriedLootTableId(lootTableId.identifier());
        return context;
    }

    /** Splits oversized stacks into full ones; drops empty ones. */
    public static Consumer<ItemStack> createStackSplitter(ServerLevel level, Consumer<ItemStack> out) {
        return stack -> {
            // The level is unused: unlike Minecraft, stacks of items disabled by the level's
            // feature flags are passed on rather than filtered out.
            if (stack.isEmpty()) return;
            int max = stack.getMaxStackSize();
            if (stack.getCount() <= max) {
                out.accept(stack);
                return;
            }
            int left = stack.getCount();
            while (left > 0) {
                ItemStack part = stack.copyWithCount(Math.min(max, left));
                left -= part.getCount();
                out.accept(part);
            }
        };
    }

    // ----- JSON -----

    public static LootTable parse(JsonObject json) {
        return parseBuilder(json).build();
    }

    /** The table as read, not yet built: loaders may still add to it (Fabric's LootTableEvents.MODIFY). */
    public static Builder parseBuilder(JsonObject json) {
        // The table's "type" and "random_sequence" fields are not read, so the file sets no
        // parameter-set check and no random sequence as Minecraft's loader would.
        Builder builder = lootTable();
        if (json.has("pools")) {
            for (JsonElement p : json.getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                LootPool.Builder pb = LootPool.lootPool();
                pb.setRolls(intProvider(pool.get("rolls")));
                if (pool.has("bonus_rolls")) pb.setBonusRolls(pool.get("bonus_rolls").getAsFloat());
                for (JsonElement e : pool.getAsJsonArray("entries")) pb.add(LootPoolEntries.parse(e.getAsJsonObject()));
                LootItemConditions.parseAll(pool).forEach(pb::when);
                LootItemFunctions.parseAll(pool).forEach(pb::apply);
                builder.withPool(pb);
            }
        }
        builder.functions.addAll(LootItemFunctions.parseAll(json));
        return builder;
    }

    /** A number, or {"type": "uniform"|"constant"|"binomial", ...}. */
    public static ContextIntProvider intProvider(JsonElement json) {
        if (json.isJsonPrimitive()) return ContextIntProviders.exactly(Math.round(json.getAsFloat()));
        JsonObject o = json.getAsJsonObject();
        String type = o.has("type") ? typeId(o.get("type").getAsString()) : "minecraft:uniform";
        switch (type) {
            case "minecraft:constant":
                return ContextIntProviders.exactly(Math.round(o.get("value").getAsFloat()));
            case "minecraft:uniform":
                // min and max must be plain numbers here; Minecraft also accepts nested number
                // providers for them (and for n and p), which getAsFloat rejects by throwing.
                return ContextIntProviders.uniform(Math.round(o.get("min").getAsFloat()), Math.round(o.get("max").getAsFloat()));
            case "minecraft:binomial":
                return ContextIntProviders.binomial(o.get("n").getAsInt(), o.get("p").getAsFloat());
            default:
                throw new IllegalArgumentException("Unknown number provider " + type);
        }
    }

    /** Items as "id", "#tag" or a list of ids. */
    public static Ingredient ingredient(JsonElement json) {
        if (json.isJsonArray()) {
            List<Item> items = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) items.add(BuiltInRegistries.ITEM.getValue(Identifier.parse(e.getAsString())));
            return Ingredient.of(items.toArray(Item[]::new));
        }
        String ref = json.getAsString();
        if (ref.startsWith("#")) return Ingredient.of(TagKey.create(Registries.ITEM, Identifier.parse(ref.substring(1))));
        return Ingredient.of(BuiltInRegistries.ITEM.getValue(Identifier.parse(ref)));
    }

    /** A type id with the default namespace filled in. */
    public static String typeId(String id) {
        return id.contains(":") ? id : "minecraft:" + id;
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();
        final List<LootItemFunction> functions = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() {
            return new LootTable(pools, functions);
        }
    }
}
