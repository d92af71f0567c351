// Stand-in for Minecraft's Items: written from this mod's calls, not the real class.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod (and the stand-in's data) names, registered in BuiltInRegistries.ITEM. */
public final class Items {
    /**
     * A plain Item here; the real AIR is an AirItem tied to Blocks.AIR.
     */
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item PAPER = register("paper");
    public static final Item INK_SAC = register("ink_sac");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item EMERALD = register("emerald");
    public static final Item BOWL = register("bowl");
    /**
     * Plain items here, so the bucket picks up no fluid and the fire charge lights nothing, unlike
     * the real BucketItem and FireChargeItem.
     */
    public static final Item BUCKET = register("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item MILK_BUCKET = register("milk_bucket", Item::new, new Item.Properties().stacksTo(1).usingConvertsTo(BUCKET)
            .component(DataComponents.CONSUMABLE, Consumable.defaultDrink().onConsume(ClearAllStatusEffectsConsumeEffect.INSTANCE).build()));
    public static final Item FIRE_CHARGE = register("fire_charge");
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", FlintAndSteelItem::new, new Item.Properties().durability(64));
    public static final Item FISHING_ROD = register("fishing_rod", FishingRodItem::new, new Item.Properties().durability(64));
    /**
     * Plain items here, so these can't place their blocks; the real ones are block items.
     */
    public static final Item HAY_BLOCK = register("hay_block");
    public static final Item BAMBOO_BLOCK = register("bamboo_block");
    public static final Item STRIPPED_BAMBOO_BLOCK = register("stripped_bamboo_block");
    public static final Item TORCH = register("torch");
    public static final Item SOUL_TORCH = register("soul_torch");
    public static final Item WHEAT_SEEDS = register("wheat_seeds", p -> new BlockItem(Blocks.WHEAT, p), new Item.Properties());
    public static final Item BONE_MEAL = register("bone_meal", BoneMealItem::new, new Item.Properties());
    /**
     * No food component on these here, so they can't be eaten, unlike the real raw and cooked
     * fish, beef and carrot.
     */
    public static final Item COD = register("cod");
    public static final Item SALMON = register("salmon");
    public static final Item TROPICAL_FISH = register("tropical_fish");
    public static final Item PUFFERFISH = register("pufferfish");
    public static final Item IRON_SWORD = register("iron_sword", Item::new, new Item.Properties().durability(250)); // in #swords (BladeWalk)
    public static final Item IRON_SHOVEL = register("iron_shovel", ShovelItem::new, new Item.Properties().durability(250)); // in #shovels (shichirin douse)
    public static final Item COOKED_COD = register("cooked_cod"); // campfire results the shichirin grills by
    public static final Item COOKED_SALMON = register("cooked_salmon");
    public static final Item BEEF = register("beef");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final ByColor DYE = new ByColor();
    public static final Item WHITE_DYE = DYE.get(DyeColor.WHITE);

    private Items() {
    }

    private static Item register(String name) {
        return register(name, Item::new, new Item.Properties());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Item item = factory.apply(properties.setId(ResourceKey.create(Registries.ITEM, id)));
        if (item instanceof BlockItem blockItem) blockItem.registerBlocks(Item.BY_BLOCK, item);
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    /** One dye item per colour. */
    public static final class ByColor {
        private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

        ByColor() {
            for (DyeColor color : DyeColor.values()) {
                items.put(color, register(color.getName() + "_dye", DyeItem::new,
                        new Item.Properties().component(DataComponents.DYE, color)));
            }
        }

        public Item get(DyeColor color) {
            return items.get(color);
        }

        public Item black() {
            return get(DyeColor.BLACK);
        }
    }

    public static final Item CARROT = register("carrot");
}
