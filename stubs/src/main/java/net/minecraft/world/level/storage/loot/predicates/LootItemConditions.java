// Stand-in for Minecraft's LootItemConditions: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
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
            case "minecraft:block_state_property": {
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(json.get("block").getAsString()));
                Set<Map.Entry<String, JsonElement>> wanted = json.has("properties")
                        ? json.getAsJsonObject("properties").entrySet() : Set.of();
                return ctx -> {
                    BlockState state = ctx.getOptionalParameter(LootContextParams.BLOCK_STATE);
                    // Each wanted value is read as a string and matched exactly, and a property
                    // the block lacks just fails the test; Minecraft also accepts min and max
                    // ranges, which getAsString cannot read.
                    return state != null && state.is(block) && wanted.stream().allMatch(w -> state.getProperties().stream()
                            .anyMatch(p -> p.getName().equals(w.getKey()) && holds(state, p, w.getValue().getAsString())));
                };
            }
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
                // Only the predicate's items are read; its count, components and other fields are
                // ignored, while Minecraft checks them.
                Ingredient items = predicate.has("items") ? LootTable.ingredient(predicate.get("items")) : null;
                return ctx -> {
                    ItemStack tool = ctx.getOptionalParameter(LootContextParams.TOOL);
                    return tool != null && (items == null || items.test(tool));
                };
            }
            case "minecraft:entity_properties": {
                LootContextParam<? extends Entity> param = switch (json.get("entity").getAsString()) {
                    case "this" -> LootContextParams.THIS_ENTITY;
                    case "attacker" -> LootContextParams.ATTACKING_ENTITY;
                    case "attacking_player", "killer_player" -> LootContextParams.LAST_DAMAGE_PLAYER;
                    // Minecraft also accepts direct_attacker, which throws here.
                    default -> throw new IllegalArgumentException("entity_properties entity " + json.get("entity"));
                };
                JsonObject predicate = json.has("predicate") ? json.getAsJsonObject("predicate") : new JsonObject();
                String entityType = predicate.has("type") ? predicate.get("type").getAsString() : null;
                JsonObject specific = predicate.has("type_specific") ? predicate.getAsJsonObject("type_specific") : null;
                String specificType = specific == null ? null : LootTable.typeId(specific.get("type").getAsString());
                return ctx -> {
                    Entity entity = ctx.getOptionalParameter(param);
                    if (entity == null) return false;
                    if (entityType != null && !Identifier.parse(entityType).equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()))) return false;
                    // a type-specific predicate holds only for an entity of that kind
                    return specificType == null || !specificType.equals("minecraft:fishing_hook") || entity instanceof FishingHook;
                };
            }
            case "neoforge:loot_table_id": {
                Identifier id = Identifier.parse(json.get("loot_table_id").getAsString());
                return ctx -> id.equals(ctx.getQueriedLootTableId());
            }
            // Vanilla conditions such as table_bonus, location_check or damage_source_properties
            // are not read here and throw.
            default:
                throw new IllegalArgumentException("Unknown loot condition " + type);
        }
    }

    /** Whether the state's value of the property is the one named. */
    private static <T extends Comparable<T>> boolean holds(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> v.equals(state.getValue(property))).orElse(false);
    }
}
