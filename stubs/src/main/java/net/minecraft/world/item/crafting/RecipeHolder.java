// Stand-in for Minecraft's RecipeHolder: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.Identifier;

/** A recipe with the id it was loaded under. */
public record RecipeHolder<T extends Recipe<?>>(Identifier id, T value) {
    /**
     * Equality here is the record default, over both the id and the recipe; Minecraft's
     * RecipeHolder compares and hashes by id alone.
     */
    @Override
    public String toString() {
        return id.toString();
    }
}
