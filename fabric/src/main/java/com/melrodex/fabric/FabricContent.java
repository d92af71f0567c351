/*
 * Registers Fabric-side gameplay hooks once from init: it makes the mod's wild crop blocks
 * flammable, adds a fish roe pool to the vanilla cod and salmon entity loot tables, and adds four
 * wild crop placed features to selected biome sets during the vegetal decoration step. Block and
 * item holders are resolved inside init and inside the loot callback, so the mod's registries must
 * already be filled by then.
 */
package com.melrodex.fabric;

import com.melrodex.MelroDex;
import com.melrodex.compat.fd.WildCropBlock;
import com.melrodex.platform.registry.DeferredHolder;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/**
 * Content hooks registered through Fabric API: flammability of wild crops,
 * extra fish loot, and placed features added to biomes via
 * {@link net.fabricmc.fabric.api.biome.v1.BiomeSelectors}.
 */
final class FabricContent {
    private static final ResourceKey<LootTable> FISH_ROE = ResourceKey.create(Registries.LOOT_TABLE,
            MelroDex.id("entities/fish_roe"));

    private FabricContent() {}

    static void init() {
        // Wild crop blocks burn like other plants.
        for (DeferredHolder<Block, ? extends Block> block : ModBlocks.BLOCKS.getEntries()) {
            // Only blocks whose registered instance is a WildCropBlock are made flammable; other
            // entries in the mod's block register are skipped.
            if (block.get() instanceof WildCropBlock) {
                // The two numbers follow the registry's (burn, spread) order: burn chance 100 and
                // spread chance 60.
                FlammableBlockRegistry.getDefaultInstance().add(block.get(), 100, 60);
            }
        }
        // Append a fish roe roll to cod/salmon loot 40% of the time.
        LootTableEvents.MODIFY.register((key, builder, source, registries) -> {
            // The keys are compared with the vanilla minecraft:entities/cod and
            // minecraft:entities/salmon tables, and both keys are rebuilt on every callback.
            if (key.equals(entityTable("cod")) || key.equals(entityTable("salmon"))) {
                // withPool adds a separate pool next to the table's existing pools: one roll that
                // passes the 0.4 chance check, so about 40% of kills drop one roe on top of the
                // normal loot.
                builder.withPool(LootPool.lootPool()
                        .setRolls(ContextIntProviders.exactly(1))
                        .when(LootItemRandomChanceCondition.randomChance(0.4f))
                        .add(LootItem.lootTableItem(ModItems.FISH_ROE.get())));
            }
        });

        addFeature(BiomeSelectors.tag(BiomeTags.IS_FOREST), "patch_wild_azuki");
        addFeature(BiomeSelectors.includeByKey(Biomes.MEADOW, Biomes.CHERRY_GROVE,
                Biomes.WINDSWEPT_HILLS, Biomes.PLAINS), "patch_wild_buckwheat");
        // The "c" namespace refers to shared convention biome tags rather than vanilla ones.
        addFeature(BiomeSelectors.tag(biomeTag("c", "is_plains")), "patch_wild_kuromame");
        addFeature(BiomeSelectors.tag(biomeTag("c", "is_temperate/overworld")), "patch_wild_mikan");
    }

    private static ResourceKey<LootTable> entityTable(String entity) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("entities/" + entity));
    }

    private static TagKey<Biome> biomeTag(String namespace, String path) {
        return TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath(namespace, path));
    }

    /**
     * The feature name is resolved in the mod's namespace through MelroDex.id, so
     * "patch_wild_mikan" refers to a placed feature that the mod's data must define under that id.
     */
    private static void addFeature(Predicate<BiomeSelectionContext> biomes, String feature) {
        BiomeModifications.addFeature(biomes, GenerationStep.Decoration.VEGETAL_DECORATION,
                ResourceKey.create(Registries.PLACED_FEATURE, MelroDex.id(feature)));
    }
}
