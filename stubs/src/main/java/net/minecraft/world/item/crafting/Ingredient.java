// Stand-in for Minecraft's Ingredient: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Accepts a stack whose item is one of a set (given directly or by an item tag, read when tested). */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<Item> items;
    @Nullable private final TagKey<Item> tag;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike i : items) list.add(i.asItem());
        return new Ingredient(List.copyOf(list), null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** Every item this accepts. */
    public List<Item> items() {
        Set<Item> all = new LinkedHashSet<>(items);
        if (tag != null) {
            for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) all.add(h.value());
        }
        return List.copyOf(all);
    }

    public ItemStack[] getItems() {
        return items().stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() {
        return items().isEmpty();
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        // An empty ingredient such as EMPTY never matches here, not even an empty stack; in
        // Minecraft versions that have Ingredient.EMPTY, an empty ingredient matches exactly the
        // empty stack.
        if (stack == null || stack.isEmpty()) return false;
        return items.contains(stack.getItem()) || (tag != null && stack.is(tag));
    }

    @Override
    public String toString() {
        return tag != null ? "#" + tag : items.toString();
    }
}
