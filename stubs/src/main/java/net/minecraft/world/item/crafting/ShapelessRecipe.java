// Stand-in for Minecraft's ShapelessRecipe: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A set of ingredients in any arrangement, each used by exactly one stack. */
public class ShapelessRecipe implements CraftingRecipe {
    /**
     * Both codecs are null here, so this serializer cannot read or send a recipe as Minecraft's
     * shapeless serializer does.
     */
    public static final RecipeSerializer<ShapelessRecipe> SERIALIZER = new RecipeSerializer<>(null, null);

    private final CraftingBookCategory category;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(CraftingBookCategory category, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.category = category;
        this.ingredients = ingredients;
        this.result = result;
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
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack s : input.items()) if (!s.isEmpty()) stacks.add(s);
        if (stacks.size() != ingredients.size()) return false;
        return assign(0, stacks, new boolean[stacks.size()]);
    }

    private boolean assign(int i, List<ItemStack> stacks, boolean[] used) {
        if (i == ingredients.size()) return true;
        for (int j = 0; j < stacks.size(); j++) {
            if (!used[j] && ingredients.get(i).test(stacks.get(j))) {
                used[j] = true;
                if (assign(i + 1, stacks, used)) return true;
                used[j] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public RecipeSerializer<ShapelessRecipe> getSerializer() {
        return SERIALIZER;
    }
}
