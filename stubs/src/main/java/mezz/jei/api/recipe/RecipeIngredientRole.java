// Stand-in for JEI's RecipeIngredientRole: written from this mod's calls, not the real class.
package mezz.jei.api.recipe;



public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY, CRAFTING_STATION
}
