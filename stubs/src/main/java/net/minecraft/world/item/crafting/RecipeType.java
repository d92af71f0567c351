// Stand-in for Minecraft's RecipeType: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

/** A kind of recipe (crafting, campfire cooking...), compared by identity. */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple("crafting");
    RecipeType<CampfireCookingRecipe> CAMPFIRE_COOKING = simple("campfire_cooking");

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
