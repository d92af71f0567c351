// Stand-in for Minecraft's LootPoolEntries: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;

/** The entry types loot JSON may name: item, empty, loot_table, tag, alternatives, group. */
public final class LootPoolEntries {
    private LootPoolEntries() {
    }

    /**
     * Reads the entry straight from JSON with Gson, where Minecraft decodes each entry type
     * through its registered codec.
     */
    public static LootPoolEntryContainer parse(JsonObject json) {
        String type = LootTable.typeId(json.get("type").getAsString());
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        int quality = json.has("quality") ? json.get("quality").getAsInt() : 0;
        List<LootItemCondition> conditions = LootItemConditions.parseAll(json);
        List<LootItemFunction> functions = LootItemFunctions.parseAll(json);
        switch (type) {
            case "minecraft:item": {
                Identifier id = Identifier.parse(json.get("name").getAsString());
                Item item = BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.getValue(id) : null;
                if (item == null) throw new IllegalArgumentException("Unknown item " + id);
                return new LootItem(item, weight, quality, conditions, functions);
            }
            case "minecraft:empty":
                return new LootPoolEntryContainer(weight, quality, conditions, functions) {
                    @Override
                    protected void createItemStackRaw(Consumer<ItemStack> out, LootContext context) {
                    }
                };
            case "minecraft:loot_table": {
                JsonElement value = json.get("value");
                LootTable inline = value.isJsonObject() ? LootTable.parse(value.getAsJsonObject()) : null;
                ResourceKey<LootTable> key = inline == null
                        ? ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(value.getAsString())) : null;
                return new LootPoolEntryContainer(weight, quality, conditions, functions) {
                    @Override
                    protected void createItemStackRaw(Consumer<ItemStack> out, LootContext context) {
                        LootTable table = inline != null ? inline
                                : context.getResolver().get(key).map(Holder::value).orElse(LootTable.EMPTY);
                        table.getRandomItemsRaw(context, out);
                    }
                };
            }
            case "minecraft:tag": {
                TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(json.get("name").getAsString()));
                boolean expand = json.has("expand") && json.get("expand").getAsBoolean();
                if (!expand) {
                    return new LootPoolEntryContainer(weight, quality, conditions, functions) {
                        @Override
                        protected void createItemStackRaw(Consumer<ItemStack> out, LootContext context) {
                            for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) out.accept(new ItemStack(h.value()));
                        }
                    };
                }
                // Each item of the tag is its own choice of this entry's weight.
                return new LootPoolEntryContainer(weight, quality, conditions, functions) {
                    @Override
                    public void expand(LootContext context, Consumer<LootPoolEntryContainer> out) {
                        if (!canRun(context)) return;
                        for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
                            out.accept(new LootItem(h.value(), this.weight, this.quality, List.of(), this.functions));
                        }
                    }

                    @Override
                    protected void createItemStackRaw(Consumer<ItemStack> out, LootContext context) {
                    }
                };
            }
            case "minecraft:alternatives":
            case "minecraft:group": {
                List<LootPoolEntryContainer> children = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("children")) children.add(parse(e.getAsJsonObject()));
                boolean firstOnly = type.endsWith("alternatives");
                return new LootPoolEntryContainer(weight, quality, conditions, functions) {
                    @Override
                    public void expand(LootContext context, Consumer<LootPoolEntryContainer> out) {
                        if (!canRun(context)) return;
                        for (LootPoolEntryContainer child : children) {
                            if (firstOnly && child.canRun(context)) {
                                child.expand(context, out);
                                return;
                            }
                            if (!firstOnly) child.expand(context, out);
                        }
                    }

                    @Override
                    protected void createItemStackRaw(Consumer<ItemStack> out, LootContext context) {
                    }
                };
            }
            // Only these six entry types are read; Minecraft's sequence and dynamic entries fall
            // here and throw.
            default:
                throw new IllegalArgumentException("Unknown loot entry type " + type);
        }
    }
}
