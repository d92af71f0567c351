// Stand-in for Minecraft's CustomRecipe: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

/** A crafting recipe whose matching is code, not an ingredient list. */
public abstract class CustomRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;

    protected CustomRecipe() {
        this(CraftingBookCategory.MISC);
    }

    protected CustomRecipe(CraftingBookCategory category) {
        this.category = category;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();
}
