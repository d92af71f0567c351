// Stand-in for Minecraft's CampfireCookingRecipe: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class CampfireCookingRecipe extends AbstractCookingRecipe {
    /**
     * Both constructor arguments are null here, unlike Minecraft's campfire serializer, which
     * carries working codecs.
     */
    public static final RecipeSerializer<CampfireCookingRecipe> SERIALIZER = new RecipeSerializer<>(null, null);

    public CampfireCookingRecipe(Ingredient input, ItemStack result, float experience, int cookingTime) {
        super(input, result, experience, cookingTime);
    }

    @Override
    public RecipeSerializer<CampfireCookingRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<CampfireCookingRecipe> getType() {
        return RecipeType.CAMPFIRE_COOKING;
    }
}
