// Stand-in for Minecraft's SingleRecipeInput: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** One item (furnace, campfire). */
public record SingleRecipeInput(ItemStack item) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        if (index != 0) throw new IllegalArgumentException("No item for index " + index);
        return item;
    }

    @Override
    public int size() {
        return 1;
    }
}
