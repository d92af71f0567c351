// Stand-in for JEI's IRecipeCategoryRegistration: written from this mod's calls, not the real class.
package mezz.jei.api.registration;

public class IRecipeCategoryRegistration {
}
