// Stand-in for Minecraft's ShapedRecipe: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A width x height pattern of ingredients (empty = must be empty), placed anywhere and maybe mirrored. */
public class ShapedRecipe implements CraftingRecipe {
    /**
     * Both codecs are null here, so this serializer cannot read a recipe from data or send one
     * over the network as Minecraft's shaped serializer does.
     */
    public static final RecipeSerializer<ShapedRecipe> SERIALIZER = new RecipeSerializer<>(null, null);

    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(CraftingBookCategory category, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.category = category;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirror) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ing = ingredients.get((mirror ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (ing.isEmpty() ? !stack.isEmpty() : !ing.test(stack)) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return SERIALIZER;
    }
}
