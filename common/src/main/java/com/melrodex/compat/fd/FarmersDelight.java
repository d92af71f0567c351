/*
 * References into the farmersdelight namespace: two block tags, two mob-effect holders and a rice
 * lookup with a fallback. Every identifier is built through id, so all of them share that
 * namespace.
 */
package com.melrodex.compat.fd;

import com.melrodex.platform.registry.DeferredHolder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/** Farmer's Delight 連携用のタグ・効果・アイテム参照。 */
public final class FarmersDelight {
    public static final String MODID = "farmersdelight";

    public static final TagKey<Block> HEAT_SOURCES = TagKey.create(Registries.BLOCK, id("heat_sources"));
    public static final TagKey<Block> HEAT_CONDUCTORS = TagKey.create(Registries.BLOCK, id("heat_conductors"));

    public static final DeferredHolder<MobEffect, MobEffect> COMFORT =
            DeferredHolder.create(Registries.MOB_EFFECT, id("comfort"));
    public static final DeferredHolder<MobEffect, MobEffect> NOURISHMENT =
            DeferredHolder.create(Registries.MOB_EFFECT, id("nourishment"));

    private FarmersDelight() {
    }

    public static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    /** FDの米。無ければ小麦の種。 */
    public static Item rice() {
        // An id with no registered item resolves to air in the item registry, so air here means no
        // rice item exists and wheat seeds are returned instead.
        final Item rice = BuiltInRegistries.ITEM.getValue(id("rice"));
        return rice == Items.AIR ? Items.WHEAT_SEEDS : rice;
    }
}
