// Stand-in for Minecraft's LootItem: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** An entry giving one stack of an item. */
public class LootItem extends LootPoolEntryContainer {
    /**
     * Keeps a plain Item, where Minecraft's LootItem stores a Holder<Item>.
     */
    private final Item item;

    public LootItem(Item item, int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
        this.item = item;
    }

    @Override
    protected void createItemStackRaw(Consumer<ItemStack> out, LootContext context) {
        out.accept(new ItemStack(item));
    }

    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item.asItem());
    }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;

        Builder(Item item) {
            this.item = item;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootItem build() {
            return new LootItem(item, weight, quality, conditions, functions);
        }
    }
}
