// Stand-in for Minecraft's LootContext: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** One loot roll in progress: its parameters, random source, the tables it can reach. */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final HolderGetter.Provider resolver;
    private final Set<LootTable> visiting = new HashSet<>();
    @Nullable private Identifier queriedLootTableId;

    LootContext(LootParams params, RandomSource random, HolderGetter.Provider resolver) {
        this.params = params;
        this.random = random;
        this.resolver = resolver;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public RandomSource getRandom() {
        return random;
    }

    /** Looks up other loot tables (by key) for nested entries. */
    public HolderGetter.Provider getResolver() {
        return resolver;
    }

    public float getLuck() {
        return params.getLuck();
    }

    public boolean hasParameter(LootContextParam<?> param) {
        return params.hasParameter(param);
    }

    public <T> T getParameter(LootContextParam<T> param) {
        return params.getParameter(param);
    }

    @Nullable
    public <T> T getOptionalParameter(LootContextParam<T> param) {
        return params.getOptionalParameter(param);
    }

    /** NeoForge: the id of the table this roll was started for (what loot modifiers match on). */
    @Nullable
    public Identifier getQueriedLootTableId() {
        return queriedLootTableId;
    }

    public void setQueriedLootTableId(@Nullable Identifier id) {
        this.queriedLootTableId = id;
    }

    /** Guards against a table that (indirectly) includes itself. */
    boolean pushVisit(LootTable table) {
        return visiting.add(table);
    }

    void popVisit(LootTable table) {
        visiting.remove(table);
    }

    public static class Builder {
        private final LootParams params;
        @Nullable private RandomSource random;

        public Builder(LootParams params) {
            this.params = params;
        }

        public Builder withOptionalRandomSeed(long seed) {
            if (seed != 0L) this.random = RandomSource.create(seed);
            return this;
        }

        public LootContext create(Optional<Identifier> randomSequence) {
            ServerLevel level = params.getLevel();
            // The randomSequence argument is ignored here; with no seed, Minecraft's builder takes
            // the level's random sequence of that id before falling back to the level random.
            RandomSource r = random != null ? random : level.getRandom();
            return new LootContext(params, r, resolver(level.getServer().reloadableRegistries()));
        }

        /** The server's registries, with loot-table keys answered from its loaded tables. */
        @SuppressWarnings("unchecked")
        private static HolderGetter.Provider resolver(ReloadableServerRegistries.Holder registries) {
            HolderGetter<LootTable> tables = new HolderGetter<>() {
                @Override
                public Optional<Holder.Reference<LootTable>> get(ResourceKey<LootTable> key) {
                    LootTable table = registries.getLootTable(key);
                    return table == LootTable.EMPTY ? Optional.empty() : Optional.of(new Holder.Reference<>(key, table));
                }

                @Override
                public Optional<HolderSet.Named<LootTable>> get(TagKey<LootTable> tag) {
                    return Optional.empty();
                }
            };
            return new HolderGetter.Provider() {
                @Override
                public <T> Optional<? extends HolderGetter<T>> lookup(ResourceKey<? extends Registry<? extends T>> registry) {
                    if (registry.equals(Registries.LOOT_TABLE)) return Optional.of((HolderGetter<T>) (HolderGetter<?>) tables);
                    return registries.lookup() == null ? Optional.empty() : registries.lookup().lookup(registry);
                }
            };
        }
    }
}
