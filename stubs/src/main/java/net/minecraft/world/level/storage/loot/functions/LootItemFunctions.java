// Stand-in for Minecraft's LootItemFunctions: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/** The function types loot JSON may name, read from their "function" id; each keeps its own conditions. */
public final class LootItemFunctions {
    private LootItemFunctions() {
    }

    public static List<LootItemFunction> parseAll(JsonObject owner) {
        List<LootItemFunction> out = new ArrayList<>();
        if (owner.has("functions")) {
            for (JsonElement e : owner.getAsJsonArray("functions")) out.add(parse(e.getAsJsonObject()));
        }
        return out;
    }

    /** Applies the functions in order. */
    public static ItemStack applyAll(List<LootItemFunction> functions, ItemStack stack, LootContext context) {
        for (LootItemFunction f : functions) stack = f.apply(stack, context);
        return stack;
    }

    public static LootItemFunction parse(JsonObject json) {
        List<LootItemCondition> conditions = LootItemConditions.parseAll(json);
        LootItemFunction body = body(json);
        return (stack, ctx) -> {
            for (LootItemCondition c : conditions) if (!c.test(ctx)) return stack;
            return body.apply(stack, ctx);
        };
    }

    private static LootItemFunction body(JsonObject json) {
        String type = LootTable.typeId(json.get("function").getAsString());
        switch (type) {
            case "minecraft:set_count": {
                ContextIntProvider count = LootTable.intProvider(json.get("count"));
                boolean add = json.has("add") && json.get("add").getAsBoolean();
                return (stack, ctx) -> {
                    stack.setCount((add ? stack.getCount() : 0) + count.getInt(ctx));
                    return stack;
                };
            }
            case "minecraft:explosion_decay":
                return (stack, ctx) -> {
                    Float radius = ctx.getOptionalParameter(LootContextParams.EXPLOSION_RADIUS);
                    if (radius == null) return stack;
                    int kept = 0;
                    for (int i = 0; i < stack.getCount(); i++) if (ctx.getRandom().nextFloat() <= 1.0F / radius) kept++;
                    stack.setCount(kept);
                    return stack;
                };
            case "minecraft:apply_bonus": {
                String formula = LootTable.typeId(json.get("formula").getAsString());
                // Minecraft also has the ore_drops and uniform_bonus_count formulas, which throw
                // here.
                if (!formula.equals("minecraft:binomial_with_bonus_count")) throw new IllegalArgumentException("apply_bonus formula " + formula);
                JsonObject parameters = json.getAsJsonObject("parameters");
                // The host's items carry no enchantments, so the tool's level of the bonus enchantment is 0:
                // "extra" tries, each adding one with "probability".
                ContextIntProvider bonus = ContextIntProviders.binomial(parameters.get("extra").getAsInt(),
                        parameters.get("probability").getAsFloat());
                return (stack, ctx) -> {
                    stack.grow(bonus.getInt(ctx));
                    return stack;
                };
            }
            case "minecraft:copy_components": {
                String source = json.get("source").getAsString();
                if (!source.equals("block_entity")) throw new IllegalArgumentException("copy_components source " + source);
                List<DataComponentType<?>> include = new ArrayList<>();
                // The "include" list must be present and "exclude" is never read; in Minecraft
                // both are optional, and with no include list every component of the source is
                // copied.
                for (JsonElement e : json.getAsJsonArray("include")) {
                    DataComponentType<?> t = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(e.getAsString()));
                    if (t == null) throw new IllegalArgumentException("Unknown component " + e.getAsString());
                    include.add(t);
                }
                return (stack, ctx) -> {
                    BlockEntity be = ctx.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
                    if (be == null) return stack;
                    DataComponentMap components = be.collectComponents();
                    for (DataComponentType<?> t : include) copy(t, components, stack);
                    return stack;
                };
            }
            // Other vanilla function types, such as enchant_randomly or set_components, throw
            // here.
            default:
                throw new IllegalArgumentException("Unknown loot function " + type);
        }
    }

    private static <T> void copy(DataComponentType<T> type, DataComponentMap from, ItemStack to) {
        T value = from.get(type);
        if (value != null) to.set(type, value);
    }
}
