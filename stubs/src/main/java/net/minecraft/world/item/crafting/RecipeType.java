// Stand-in for Minecraft's RecipeType: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A kind of recipe (crafting, campfire cooking...), compared by identity; registered in BuiltInRegistries.RECIPE_TYPE. */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<CampfireCookingRecipe> CAMPFIRE_COOKING = register("campfire_cooking");

    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, new RecipeType<T>() {
            @Override
            public String toString() {
                // Gives the full identifier, minecraft:crafting; Minecraft's RecipeType gives the
                // bare name, crafting.
                return id.toString();
            }
        });
    }
}
