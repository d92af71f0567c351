// Stand-in for Minecraft's RecipePropertySet: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The items some recipes take as input (e.g. every campfire ingredient), known to clients too. */
public final class RecipePropertySet {
    public static final ResourceKey<Registry<RecipePropertySet>> TYPE_KEY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe_property_set"));
    public static final ResourceKey<RecipePropertySet> CAMPFIRE_INPUT =
            ResourceKey.create(TYPE_KEY, Identifier.withDefaultNamespace("campfire_input"));
    public static final RecipePropertySet EMPTY = new RecipePropertySet(Set.of());

    private final Set<Item> items;

    public RecipePropertySet(Set<Item> items) {
        this.items = Set.copyOf(items);
    }

    public boolean test(ItemStack stack) {
        return items.contains(stack.getItem());
    }
}
