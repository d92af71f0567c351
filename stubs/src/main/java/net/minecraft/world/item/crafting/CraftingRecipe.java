// Stand-in for Minecraft's CraftingRecipe: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

/** A crafting-table recipe. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    CraftingBookCategory category();
}
