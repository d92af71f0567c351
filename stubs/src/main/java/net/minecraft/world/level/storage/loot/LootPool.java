// Stand-in for Minecraft's LootPool: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/** A number of rolls, each picking one entry by weight among those whose conditions pass. */
public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private final ContextIntProvider rolls;
    /**
     * A fixed float here; in Minecraft bonus rolls come from a number provider evaluated on each
     * addRandomItems call.
     */
    private final float bonusRolls;

    LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions,
             ContextIntProvider rolls, float bonusRolls) {
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
        this.functions = List.copyOf(functions);
        this.rolls = rolls;
        this.bonusRolls = bonusRolls;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public void addRandomItems(Consumer<ItemStack> out, LootContext context) {
        for (LootItemCondition c : conditions) if (!c.test(context)) return;
        Consumer<ItemStack> sink = stack -> out.accept(LootItemFunctions.applyAll(functions, stack, context));
        int n = rolls.getInt(context) + Mth.floor(bonusRolls * context.getLuck());
        for (int i = 0; i < n; i++) addRandomItem(sink, context);
    }

    private void addRandomItem(Consumer<ItemStack> out, LootContext context) {
        List<LootPoolEntryContainer> choices = new ArrayList<>();
        int total = 0;
        for (LootPoolEntryContainer entry : entries) {
            List<LootPoolEntryContainer> expanded = new ArrayList<>();
            entry.expand(context, expanded::add);
            for (LootPoolEntryContainer e : expanded) {
                int w = e.getWeight(context.getLuck());
                if (w > 0) {
                    choices.add(e);
                    total += w;
                }
            }
        }
        if (choices.isEmpty()) return;
        if (choices.size() == 1) {
            choices.get(0).createItemStack(out, context);
            return;
        }
        int pick = context.getRandom().nextInt(total);
        for (LootPoolEntryContainer e : choices) {
            pick -= e.getWeight(context.getLuck());
            if (pick < 0) {
                e.createItemStack(out, context);
                return;
            }
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private ContextIntProvider rolls = ContextIntProviders.exactly(1);
        private float bonusRolls;

        public Builder setRolls(ContextIntProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder setBonusRolls(float bonusRolls) {
            this.bonusRolls = bonusRolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        Builder add(LootPoolEntryContainer entry) {
            entries.add(entry);
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        Builder when(LootItemCondition condition) {
            conditions.add(condition);
            return this;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        Builder apply(LootItemFunction function) {
            functions.add(function);
            return this;
        }

        public LootPool build() {
            return new LootPool(entries, conditions, functions, rolls, bonusRolls);
        }
    }
}
