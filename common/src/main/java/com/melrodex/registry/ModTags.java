/*
 * Declares the TagKey constants for the mod's item and block tags. Each key is only a registry
 * plus a name; which entries belong to it is decided by tag data loaded at runtime. Items and
 * Blocks each have their own tag helper, because a key is tied to the registry it was created
 * against.
 */
package com.melrodex.registry;

import com.melrodex.MelroDex;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The mod's own tags; their members come from the data pack under data/melrodex/tags. */
public final class ModTags {

    /**
     * Item tags, all created against Registries.ITEM.
     */
    public static final class Items {
        /** Foods that cure a cold (kaze) when eaten. */
        public static final TagKey<Item> CURES_COLD = tag("cures_cold");
        /** What burns in the dondo-yaki pile. */
        public static final TagKey<Item> DONDO_FUEL = tag("dondo_fuel");
        /** Bundled fuel, worth nine plain fuel items. */
        public static final TagKey<Item> DONDO_FUEL_BUNDLE = tag("dondo_fuel_bundle");
        /** New Year things burnt as offerings (kakizome, omikuji, wish daruma...); they make the fire sacred. */
        public static final TagKey<Item> DONDO_OFFERINGS = tag("dondo_offerings");
        /** Dishes a jubako accepts. */
        public static final TagKey<Item> JUBAKO_FOOD = tag("jubako_food");
        /** Noodles eaten with a slurp. */
        public static final TagKey<Item> SLURPY_NOODLES = tag("slurpy_noodles");
        /** Rice the seiro steams into steamed mochigome. */
        public static final TagKey<Item> STEAMABLE_RICE = tag("steamable_rice");
        /** Mochi that stretch when bitten. */
        public static final TagKey<Item> STRETCHY_MOCHI = tag("stretchy_mochi");
        /** Decorations the year god dwelt in (kadomatsu, shimekazari); they make the fire sacred too. */
        public static final TagKey<Item> YORISHIRO = tag("yorishiro");

        /**
         * The helper only builds a key and checks for no tag file, so a misspelt name gives a tag
         * that matches nothing rather than an error.
         */
        private static TagKey<Item> tag(String name) {
            return TagKey.create(Registries.ITEM, MelroDex.id(name));
        }

        private Items() {
        }
    }

    /**
     * Block tags. The same name under Registries.BLOCK is a different key from one under
     * Registries.ITEM, so this class has its own helper.
     */
    public static final class Blocks {
        /** Soft floors (wool, carpet) on which a spinning koma loses its spin fastest. */
        public static final TagKey<Block> KOMA_SOFT = tag("koma_soft");
        /** Loose floors (sand, gravel, dirt) that slow a spinning koma more than plain blocks. */
        public static final TagKey<Block> KOMA_GRAINY = tag("koma_grainy");

        private static TagKey<Block> tag(String name) {
            return TagKey.create(Registries.BLOCK, MelroDex.id(name));
        }

        private Blocks() {
        }
    }

    /**
     * Private and empty: the class only groups the nested holders.
     */
    private ModTags() {
    }
}
