// Stand-in for Minecraft's LootItemCondition: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;

/** A test on a loot roll; failing it skips the pool, entry or function it guards. */
@FunctionalInterface
public interface LootItemCondition extends Predicate<LootContext> {
    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }
}
