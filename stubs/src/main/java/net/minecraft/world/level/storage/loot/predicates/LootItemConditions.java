// Stand-in for Minecraft's LootItemConditions: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** The condition types loot JSON may name, read from their "condition" id. */
public final class LootItemConditions {
    private LootItemConditions() {
    }

    public static List<LootItemCondition> parseAll(JsonObject owner) {
        List<LootItemCondition> out = new ArrayList<>();
        if (owner.has("conditions")) {
            for (JsonElement e : owner.getAsJsonArray("conditions")) out.add(parse(e.getAsJsonObject()));
        }
        return out;
    }

    public static LootItemCondition parse(JsonObject json) {
        String type = LootTable.typeId(json.get("condition").getAsString());
        switch (type) {
            case "minecraft:random_chance":
                return new LootItemRandomChanceCondition(json.get("chance").getAsFloat());
            case "minecraft:survives_explosion":
                return ctx -> {
                    Float radius = ctx.getOptionalParameter(LootContextParams.EXPLOSION_RADIUS);
                    return radius == null || ctx.getRandom().nextFloat() <= 1.0F / radius;
                };
            case "minecraft:killed_by_player":
                return ctx -> ctx.hasParameter(LootContextParams.LAST_DAMAGE_PLAYER);
            case "minecraft:inverted": {
                LootItemCondition term = parse(json.getAsJsonObject("term"));
                return ctx -> !term.test(ctx);
            }
            case "minecraft:any_of":
            case "minecraft:all_of": {
                List<LootItemCondition> terms = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("terms")) terms.add(parse(e.getAsJsonObject()));
                boolean any = type.endsWith("any_of");
                return ctx -> any ? terms.stream().anyMatch(t -> t.test(ctx)) : terms.stream().allMatch(t -> t.test(ctx));
            }
            case "minecraft:match_tool": {
                JsonObject predicate = json.getAsJsonObject("predicate");
                Ingredient items = predicate.has("items") ? LootTable.ingredient(predicate.get("items")) : null;
                return ctx -> {
                    ItemStack tool = ctx.getOptionalParameter(LootContextParams.TOOL);
                    return tool != null && (items == null || items.test(tool));
                };
            }
            default:
                throw new IllegalArgumentException("Unknown loot condition " + type);
        }
    }
}
