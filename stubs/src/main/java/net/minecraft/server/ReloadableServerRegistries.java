// Stand-in for Minecraft's ReloadableServerRegistries: written from this mod's calls, not the real class.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /** The server's data-pack registries: the loot tables read from data, over the registry lookup. */
    public static class Holder {
        private final HolderLookup.Provider lookup;
        private final Map<ResourceKey<LootTable>, LootTable> lootTables;

        public Holder(HolderLookup.Provider lookup, Map<ResourceKey<LootTable>, LootTable> lootTables) {
            this.lookup = lookup;
            // Loot tables are a copied map kept beside the lookup, where the game reads them from
            // the lookup's loot table registry.
            this.lootTables = new HashMap<>(lootTables);
        }

        public HolderLookup.Provider lookup() {
            return lookup;
        }

        /** The table under that key, or the empty table when there is none. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
