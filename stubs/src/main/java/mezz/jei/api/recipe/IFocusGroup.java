// Stand-in for JEI's IFocusGroup: written from this mod's calls, not the real class.
package mezz.jei.api.recipe;



public interface IFocusGroup {
    boolean isEmpty();
}
