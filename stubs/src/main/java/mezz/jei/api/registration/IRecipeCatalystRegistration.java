// Stand-in for JEI's IRecipeCatalystRegistration: written from this mod's calls, not the real class.
package mezz.jei.api.registration;

public class IRecipeCatalystRegistration {
}
