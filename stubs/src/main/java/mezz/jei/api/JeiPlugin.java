// Stand-in for JEI's JeiPlugin: written from this mod's calls, not the real class.
package mezz.jei.api;

public @interface JeiPlugin {
}
