// Stand-in for JEI's IRecipeSlotsView: written from this mod's calls, not the real class.
package mezz.jei.api.gui.ingredient;

public class IRecipeSlotsView {
}
