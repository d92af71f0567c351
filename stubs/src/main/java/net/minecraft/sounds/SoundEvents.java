// Stand-in for Minecraft's SoundEvents: written from this mod's calls, not the real class.
package net.minecraft.sounds;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.feline.CatSoundVariant;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;

/** The vanilla sounds the mod plays, registered in BuiltInRegistries.SOUND_EVENT. */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final SoundEvent AZALEA_LEAVES_BREAK = register("block.azalea_leaves.break");
    public static final SoundEvent AZALEA_LEAVES_PLACE = register("block.azalea_leaves.place");
    public static final SoundEvent BAMBOO_PLACE = register("block.bamboo.place");
    public static final SoundEvent BAMBOO_WOOD_HIT = register("block.bamboo_wood.hit");
    public static final SoundEvent BAMBOO_WOOD_PLACE = register("block.bamboo_wood.place");
    public static final SoundEvent BONE_MEAL_USE = register("item.bone_meal.use");
    public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn");
    public static final SoundEvent BUCKET_FILL = register("item.bucket.fill");
    public static final SoundEvent CAMPFIRE_CRACKLE = register("block.campfire.crackle");
    public static final SoundEvent ELYTRA_FLYING = register("item.elytra.flying");
    public static final SoundEvent ENDER_DRAGON_FLAP = register("entity.ender_dragon.flap");
    public static final SoundEvent FIRECHARGE_USE = register("item.firecharge.use");
    public static final SoundEvent FIRE_AMBIENT = register("block.fire.ambient");
    public static final SoundEvent FIRE_EXTINGUISH = register("block.fire.extinguish");
    public static final SoundEvent FISHING_BOBBER_RETRIEVE = register("entity.fishing_bobber.retrieve");
    public static final SoundEvent FISHING_BOBBER_THROW = register("entity.fishing_bobber.throw");
    public static final SoundEvent FLINTANDSTEEL_USE = register("item.flintandsteel.use");
    public static final SoundEvent GENERIC_EAT = register("entity.generic.eat");
    public static final SoundEvent GENERIC_EXTINGUISH_FIRE = register("entity.generic.extinguish_fire");
    public static final SoundEvent GRASS_PLACE = register("block.grass.place");
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final SoundEvent PANDA_SNEEZE = register("entity.panda.sneeze");
    public static final SoundEvent PLAYER_BIG_FALL = register("entity.player.big_fall");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent POWDER_SNOW_STEP = register("block.powder_snow.step");
    public static final SoundEvent RABBIT_AMBIENT = register("entity.rabbit.ambient");
    public static final SoundEvent RABBIT_DEATH = register("entity.rabbit.death");
    public static final SoundEvent RABBIT_HURT = register("entity.rabbit.hurt");
    public static final SoundEvent RABBIT_JUMP = register("entity.rabbit.jump");
    public static final SoundEvent SAND_BREAK = register("block.sand.break");
    public static final SoundEvent SLIME_SQUISH_SMALL = register("entity.slime.squish_small");
    public static final SoundEvent SWEET_BERRY_BUSH_PICK_BERRIES = register("block.sweet_berry_bush.pick_berries");
    public static final SoundEvent TOTEM_USE = register("item.totem.use");
    public static final SoundEvent VILLAGER_AMBIENT = register("entity.villager.ambient");
    public static final SoundEvent VILLAGER_CELEBRATE = register("entity.villager.celebrate");
    public static final SoundEvent VILLAGER_HURT = register("entity.villager.hurt");
    public static final SoundEvent VILLAGER_NO = register("entity.villager.no");
    public static final SoundEvent VILLAGER_YES = register("entity.villager.yes");
    public static final SoundEvent WOOL_PLACE = register("block.wool.place");

    /** The cat voices: for each sound set, adult and baby sounds. */
    public static final Map<CatSoundVariants.SoundSet, CatSoundVariant> CAT_SOUNDS = catSounds();

    private static Map<CatSoundVariants.SoundSet, CatSoundVariant> catSounds() {
        Map<CatSoundVariants.SoundSet, CatSoundVariant> out = new EnumMap<>(CatSoundVariants.SoundSet.class);
        for (CatSoundVariants.SoundSet set : CatSoundVariants.SoundSet.values()) {
            String suffix = set == CatSoundVariants.SoundSet.CLASSIC ? "" : "_" + set.name().toLowerCase(java.util.Locale.ROOT);
            out.put(set, new CatSoundVariant(catSoundSet("entity.cat" + suffix), catSoundSet("entity.baby_cat" + suffix)));
        }
        return Collections.unmodifiableMap(out);
    }

    private static CatSoundVariant.CatSoundSet catSoundSet(String prefix) {
        return new CatSoundVariant.CatSoundSet(holder(prefix + ".ambient"), holder(prefix + ".stray_ambient"),
                holder(prefix + ".purr"), holder(prefix + ".purreow"), holder(prefix + ".hiss"));
    }

    private static Holder<SoundEvent> holder(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.SOUND_EVENT, id), SoundEvent.createVariableRangeEvent(id));
    }

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
