// Stand-in for Minecraft's ItemTags: written from this mod's calls, not the real class.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Vanilla item tags the mod reads; contents come from data. */
public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> FISHES = create("fishes");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> SWORDS = create("swords");

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
