// Stand-in for JEI's IDrawable: written from this mod's calls, not the real class.
package mezz.jei.api.gui.drawable;

public class IDrawable {
}
