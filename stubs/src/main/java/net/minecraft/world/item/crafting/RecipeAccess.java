// Stand-in for Minecraft's RecipeAccess: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

/** What either side may ask about recipes. */
public interface RecipeAccess {
    RecipePropertySet propertySet(ResourceKey<RecipePropertySet> key);
}
