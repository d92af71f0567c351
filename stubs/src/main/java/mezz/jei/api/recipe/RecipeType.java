// Stand-in for JEI's RecipeType: written from this mod's calls, not the real class.
package mezz.jei.api.recipe;

public class RecipeType<T> {
}
