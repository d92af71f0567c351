// Stand-in for JEI's IRecipeCatalystRegistration: written from this mod's calls, not the real class.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalysts(RecipeType<?> type, ItemLike... catalysts);
}
