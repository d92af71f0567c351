// Stand-in for JEI's IModPlugin: written from this mod's calls, not the real class.
package mezz.jei.api;

public interface IModPlugin {
}
