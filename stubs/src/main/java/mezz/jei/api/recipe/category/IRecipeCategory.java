// Stand-in for JEI's IRecipeCategory: written from this mod's calls, not the real class.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory<T> {
}
