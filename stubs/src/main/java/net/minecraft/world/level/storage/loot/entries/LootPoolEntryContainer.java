// Stand-in for Minecraft's LootPoolEntryContainer: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** One choice of a pool: weighted, guarded by conditions, its stacks passed through functions. */
public abstract class LootPoolEntryContainer {
    /**
     * Here every entry, composite ones too, carries weight, quality and functions; in Minecraft
     * these belong only to LootPoolSingletonContainer, and composite entries hold children and
     * conditions.
     */
    protected final int weight;
    protected final int quality;
    protected final List<LootItemCondition> conditions;
    protected final List<LootItemFunction> functions;

    protected LootPoolEntryContainer(int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        this.weight = weight;
        this.quality = quality;
        this.conditions = List.copyOf(conditions);
        this.functions = List.copyOf(functions);
    }

    public boolean canRun(LootContext context) {
        for (LootItemCondition c : conditions) if (!c.test(context)) return false;
        return true;
    }

    /** The entries this one stands for in a roll (itself if its conditions pass). */
    public void expand(LootContext context, Consumer<LootPoolEntryContainer> out) {
        // Returns nothing, where Minecraft's expand returns whether the entry's conditions passed.
        if (canRun(context)) out.accept(this);
    }

    public int getWeight(float luck) {
        return Math.max((int) Math.floor(weight + quality * luck), 0);
    }

    /** Produces this entry's stacks, each passed through its functions. */
    public final void createItemStack(Consumer<ItemStack> out, LootContext context) {
        createItemStackRaw(stack -> out.accept(LootItemFunctions.applyAll(functions, stack, context)), context);
    }

    protected abstract void createItemStackRaw(Consumer<ItemStack> out, LootContext context);

    public abstract static class Builder<T extends Builder<T>> {
        protected int weight = 1;
        protected int quality;
        protected final List<LootItemCondition> conditions = new ArrayList<>();
        protected final List<LootItemFunction> functions = new ArrayList<>();

        protected abstract T getThis();

        public T when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return getThis();
        }

        public T apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return getThis();
        }

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }

        public T setQuality(int quality) {
            this.quality = quality;
            return getThis();
        }

        public abstract LootPoolEntryContainer build();
    }
}
