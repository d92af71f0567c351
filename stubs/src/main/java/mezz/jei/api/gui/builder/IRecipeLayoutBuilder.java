// Stand-in for JEI's IRecipeLayoutBuilder: written from this mod's calls, not the real class.
package mezz.jei.api.gui.builder;

public class IRecipeLayoutBuilder {
}
