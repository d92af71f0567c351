// Stand-in for Fabric's LootTableEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.loot.v3;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class LootTableEvents {
    @FunctionalInterface
    public interface Modify {
        void modifyLootTable(ResourceKey<LootTable> key, LootTable.Builder tableBuilder, LootTableSource source, HolderLookup.Provider registries);
    }

    /** Run by the host for every table it loads, before the table is built. */
    public static final Event<Modify> MODIFY = new Event<>(ls -> (key, tableBuilder, source, registries) -> {
        for (Modify l : ls) l.modifyLootTable(key, tableBuilder, source, registries);
    });

    private LootTableEvents() {}

    public enum LootTableSource { VANILLA, MOD, DATA_PACK }
}
