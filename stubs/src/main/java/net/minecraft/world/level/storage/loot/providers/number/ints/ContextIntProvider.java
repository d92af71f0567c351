// Stand-in for Minecraft's ContextIntProvider: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.LootContext;

/** An int drawn per use (loot rolls, counts, compost chances). */
@FunctionalInterface
public interface ContextIntProvider {
    int sample(RandomSource random);

    default int getInt(LootContext context) {
        return sample(context.getRandom());
    }
}
