// Stand-in for JEI's IRecipeSlotsView: written from this mod's calls, not the real class.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;

public interface IRecipeSlotsView {
    List<IRecipeSlotBuilder> getSlotViews();
}
