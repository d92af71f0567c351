// Stand-in for Minecraft's RecipeManager: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The server's recipes, read from data/&lt;ns&gt;/recipe/*.json. Vanilla shapes are parsed here;
 * any other type is decoded by the codec of the serializer registered under its "type".
 */
public class RecipeManager implements RecipeAccess {
    private final Map<Identifier, RecipeHolder<?>> byId = new LinkedHashMap<>();

    public RecipeManager() {
    }

    /** Replaces the recipes with those parsed from the given files (id -> JSON). */
    public void load(Map<Identifier, JsonObject> files) {
        byId.clear();
        for (Map.Entry<Identifier, JsonObject> e : files.entrySet()) {
            Recipe<?> recipe = parse(e.getValue());
            if (recipe != null) add(new RecipeHolder<>(e.getKey(), recipe));
        }
    }

    public void add(RecipeHolder<?> holder) {
        byId.put(holder.id(), holder);
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(byId.values());
    }

    public Optional<RecipeHolder<?>> byKey(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // Here an empty input is still matched against every recipe; Minecraft's manager returns
        // empty for an empty input before it looks.
        for (RecipeHolder<?> holder : byId.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    @Override
    public RecipePropertySet propertySet(ResourceKey<RecipePropertySet> key) {
        Set<Item> items = new HashSet<>();
        // Only the campfire key is filled here, and any other key gives an empty set; Minecraft's
        // manager also builds sets for furnace, smoker, blast furnace and smithing inputs.
        if (key == RecipePropertySet.CAMPFIRE_INPUT) {
            for (RecipeHolder<?> holder : byId.values()) {
                if (holder.value() instanceof CampfireCookingRecipe r) items.addAll(r.input().items());
            }
        }
        return new RecipePropertySet(items);
    }

    // ----- JSON -----

    private static Recipe<?> parse(JsonObject json) {
        String type = json.get("type").getAsString();
        CraftingBookCategory category = CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc");
        switch (type.contains(":") ? type : "minecraft:" + type) {
            case "minecraft:crafting_shaped": {
                JsonArray rows = json.getAsJsonArray("pattern");
                JsonObject key = json.getAsJsonObject("key");
                int height = rows.size(), width = rows.get(0).getAsString().length();
                NonNullList<Ingredient> cells = NonNullList.create();
                for (JsonElement row : rows) {
                    for (char c : row.getAsString().toCharArray()) {
                        cells.add(c == ' ' ? Ingredient.EMPTY : ingredient(key.get(String.valueOf(c))));
                    }
                }
                return new ShapedRecipe(category, width, height, cells, stack(json.get("result")));
            }
            case "minecraft:crafting_shapeless": {
                NonNullList<Ingredient> list = NonNullList.create();
                for (JsonElement e : json.getAsJsonArray("ingredients")) list.add(ingredient(e));
                return new ShapelessRecipe(category, list, stack(json.get("result")));
            }
            case "minecraft:campfire_cooking":
                return new CampfireCookingRecipe(ingredient(json.get("ingredient")), stack(json.get("result")),
                        json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                        json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 100);
            default: {
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse(type));
                if (serializer == null || serializer.codec() == null) return null;
                return serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
            }
        }
    }

    /** "id", "#tag", {"item": id}, {"tag": id} or a list of those. */
    static Ingredient ingredient(JsonElement json) {
        if (json.isJsonArray()) {
            List<Item> items = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) items.addAll(ingredient(e).items());
            return Ingredient.of(items.toArray(Item[]::new));
        }
        String ref;
        if (json.isJsonObject()) {
            JsonObject o = json.getAsJsonObject();
            ref = o.has("tag") ? "#" + o.get("tag").getAsString() : o.get("item").getAsString();
        } else {
            ref = json.getAsString();
        }
        if (ref.startsWith("#")) return Ingredient.of(TagKey.create(Registries.ITEM, Identifier.parse(ref.substring(1))));
        return Ingredient.of(item(ref));
    }

    private static Item item(String id) {
        Identifier key = Identifier.parse(id);
        // Here an unknown item throws and stops the whole load; Minecraft logs a file it can't
        // parse and goes on with the rest.
        if (!BuiltInRegistries.ITEM.containsKey(key)) throw new IllegalArgumentException("Unknown item " + id);
        return BuiltInRegistries.ITEM.getValue(key);
    }

    /** "id" or {"id": id, "count": n}. */
    static ItemStack stack(JsonElement json) {
        if (!json.isJsonObject()) return new ItemStack(item(json.getAsString()));
        JsonObject o = json.getAsJsonObject();
        String id = o.has("id") ? o.get("id").getAsString() : o.get("item").getAsString();
        return new ItemStack(item(id), o.has("count") ? o.get("count").getAsInt() : 1);
    }
}
