// Stand-in for JEI's IGuiHelper: written from this mod's calls, not the real class.
package mezz.jei.api.helpers;

public class IGuiHelper {
}
