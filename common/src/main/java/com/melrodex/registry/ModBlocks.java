/*
 * Registers the mod's blocks under the melrodex namespace through DeferredRegister.Blocks. Each
 * entry's supplier builds a Properties chain, starting from Props.block(), which stamps the key
 * being created, or from Props.copy of a vanilla block, then passes it to the block's constructor;
 * the supplier, not class loading, creates the block. ModBlockEntities reads several of these
 * holders, and the crop entries hand ModItems holders to their blocks.
 */
package com.melrodex.registry;

import com.melrodex.block.BeanCropBlock;
import com.melrodex.block.DondoBlock;
import com.melrodex.block.DondoPartBlock;
import com.melrodex.block.JubakoBlock;
import com.melrodex.block.JubakoPartBlock;
import com.melrodex.block.KadomatsuBlock;
import com.melrodex.block.KagamiMochiBlock;
import com.melrodex.block.KotatsuBlock;
import com.melrodex.block.MikanBushBlock;
import com.melrodex.block.MusubiRackBlock;
import com.melrodex.block.OmikujiBoxBlock;
import com.melrodex.block.SeiroBlock;
import com.melrodex.block.ShichirinBlock;
import com.melrodex.block.ShimekazariBlock;
import com.melrodex.block.TempleBellBlock;
import com.melrodex.block.UsuBlock;
import com.melrodex.compat.fd.WildCropBlock;
import com.melrodex.daruma.DarumaOtoshiBlock;
import com.melrodex.daruma.WishDarumaBlock;
import com.melrodex.fukuwarai.ChabudaiBlock;
import com.melrodex.platform.registry.DeferredBlock;
import com.melrodex.platform.registry.DeferredRegister;
import com.melrodex.platform.registry.Props;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class ModBlocks {
    /**
     * Has to precede the holders: a static initializer cannot name a later-declared field by its
     * simple name, and every register call below uses BLOCKS.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("melrodex");

    /**
     * Two strength values set destroy time 2.5 and explosion resistance 3.0; noOcclusion marks the
     * block as not occluding, so faces of neighbouring blocks still render.
     */
    public static final DeferredBlock<UsuBlock> USU = BLOCKS.register("usu",
            () -> new UsuBlock(Props.block().mapColor(MapColor.WOOD)
                    .strength(2.5F, 3.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * A single strength value sets destroy time and explosion resistance to the same figure, here
     * both 1.0.
     */
    public static final DeferredBlock<SeiroBlock> SEIRO = BLOCKS.register("seiro",
            () -> new SeiroBlock(Props.block().mapColor(MapColor.SAND)
                    .strength(1.0F)
                    .sound(SoundType.BAMBOO_WOOD)
                    .noOcclusion()));

    /**
     * Light depends on state: LIT true gives level 11, false gives 0; getValue needs LIT in
     * ShichirinBlock's state definition, or it throws when the light is computed.
     */
    public static final DeferredBlock<ShichirinBlock> SHICHIRIN = BLOCKS.register("shichirin",
            () -> new ShichirinBlock(Props.block().mapColor(MapColor.TERRACOTTA_WHITE)
                    .strength(1.5F, 3.0F)
                    .sound(SoundType.DECORATED_POT)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 11 : 0)));

    public static final DeferredBlock<JubakoBlock> JUBAKO = BLOCKS.register("jubako",
            () -> new JubakoBlock(Props.block().mapColor(MapColor.COLOR_BLACK)
                    .strength(0.8F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * noLootTable gives this part no loot table, so it yields no loot-table drops; it otherwise
     * shares JUBAKO's colour, strength and sound.
     */
    public static final DeferredBlock<JubakoPartBlock> JUBAKO_PART = BLOCKS.register("jubako_part",
            () -> new JubakoPartBlock(Props.block().mapColor(MapColor.COLOR_BLACK)
                    .strength(0.8F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .noLootTable()));

    public static final DeferredBlock<KadomatsuBlock> KADOMATSU = BLOCKS.register("kadomatsu",
            () -> new KadomatsuBlock(Props.block().mapColor(MapColor.PLANT)
                    .strength(1.0F)
                    .sound(SoundType.BAMBOO)
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)));

    /**
     * noCollision lets entities move through the block.
     */
    public static final DeferredBlock<ShimekazariBlock> SHIMEKAZARI = BLOCKS.register("shimekazari",
            () -> new ShimekazariBlock(Props.block().mapColor(MapColor.SAND)
                    .strength(0.3F)
                    .sound(SoundType.GRASS)
                    .noOcclusion()
                    .noCollision()
                    .pushReaction(PushReaction.POPPED)));

    /**
     * Glows at level 8 while BLESSED is true and 0 otherwise, so changing that state property
     * changes the emitted light.
     */
    public static final DeferredBlock<KagamiMochiBlock> KAGAMI_MOCHI = BLOCKS.register("kagami_mochi",
            () -> new KagamiMochiBlock(Props.block().mapColor(MapColor.WOOD)
                    .strength(0.8F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)
                    .lightLevel(state -> state.getValue(KagamiMochiBlock.BLESSED) ? 8 : 0)));

    /**
     * randomTicks enables random ticks for this block; noCollision lets entities walk through it.
     */
    public static final DeferredBlock<MikanBushBlock> MIKAN_BUSH = BLOCKS.register("mikan_bush",
            () -> new MikanBushBlock(Props.block().mapColor(MapColor.PLANT)
                    .randomTicks()
                    .noCollision()
                    .strength(0.2F)
                    .sound(SoundType.AZALEA)
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)));

    public static final DeferredBlock<OmikujiBoxBlock> OMIKUJI_BOX = BLOCKS.register("omikuji_box",
            () -> new OmikujiBoxBlock(Props.block().mapColor(MapColor.WOOD)
                    .strength(1.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    public static final DeferredBlock<MusubiRackBlock> MUSUBI_RACK = BLOCKS.register("musubi_rack",
            () -> new MusubiRackBlock(Props.block().mapColor(MapColor.COLOR_RED)
                    .strength(1.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * Same destroy time as USU, 2.5, but explosion resistance 6.0 instead of 3.0.
     */
    public static final DeferredBlock<TempleBellBlock> TEMPLE_BELL = BLOCKS.register("temple_bell",
            () -> new TempleBellBlock(Props.block().mapColor(MapColor.WOOD)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)));

    /**
     * Registered as dondo_yaki; light comes from the light field of the current FIRE value, so
     * each FIRE value sets its own level.
     */
    public static final DeferredBlock<DondoBlock> DONDO = BLOCKS.register("dondo_yaki",
            () -> new DondoBlock(Props.block().mapColor(MapColor.SAND)
                    .strength(1.0F)
                    .sound(SoundType.BAMBOO)
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)
                    .lightLevel(state -> state.getValue(DondoBlock.FIRE).light)));

    /**
     * Part block with no loot table, like JUBAKO_PART, but with grass sound where DONDO uses
     * bamboo.
     */
    public static final DeferredBlock<DondoPartBlock> DONDO_PART = BLOCKS.register("dondo_yaki_part",
            () -> new DondoPartBlock(Props.block().mapColor(MapColor.SAND)
                    .strength(1.0F)
                    .sound(SoundType.GRASS)
                    .noOcclusion()
                    .noLootTable()
                    .pushReaction(PushReaction.IMMOVEABLE)));

    /**
     * dynamicShape stops the game from caching this block's shape per state, so the shape is
     * computed when asked for.
     */
    public static final DeferredBlock<DarumaOtoshiBlock> DARUMA_OTOSHI = BLOCKS.register("daruma_otoshi",
            () -> new DarumaOtoshiBlock(Props.block().mapColor(MapColor.COLOR_RED)
                    .strength(0.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)
                    .dynamicShape()));

    /**
     * Lights to 10 only when EYES equals 2; any other EYES value gives 0. ignitedByLava lets
     * nearby lava set it on fire.
     */
    public static final DeferredBlock<WishDarumaBlock> WISH_DARUMA = BLOCKS.register("wish_daruma",
            () -> new WishDarumaBlock(Props.block().mapColor(MapColor.COLOR_RED)
                    .strength(0.6F)
                    .sound(SoundType.SCAFFOLDING)
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)
                    .ignitedByLava()
                    .lightLevel(state -> state.getValue(WishDarumaBlock.EYES) == 2 ? 10 : 0)));

    /**
     * ignitedByLava, also set on KOTATSU and WISH_DARUMA, marks the block as one that lava can
     * ignite.
     */
    public static final DeferredBlock<ChabudaiBlock> CHABUDAI = BLOCKS.register("chabudai",
            () -> new ChabudaiBlock(Props.block().mapColor(MapColor.WOOD)
                    .strength(1.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()));

    public static final DeferredBlock<KotatsuBlock> KOTATSU = BLOCKS.register("kotatsu",
            () -> new KotatsuBlock(Props.block().mapColor(MapColor.COLOR_RED)
                    .strength(1.5F)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()));

    /**
     * Props.copy(Blocks.WHEAT) reuses wheat's full properties under this block's own key; the
     * ModItems holder itself is passed, not its value, so no item is looked up while the block is
     * built.
     */
    public static final DeferredBlock<BeanCropBlock> AZUKI_CROP = BLOCKS.register("azuki_crop",
            () -> new BeanCropBlock(Props.copy(Blocks.WHEAT), ModItems.AZUKI_BEANS));

    public static final DeferredBlock<BeanCropBlock> KUROMAME_CROP = BLOCKS.register("kuromame_crop",
            () -> new BeanCropBlock(Props.copy(Blocks.WHEAT), ModItems.KUROMAME_BEANS));

    public static final DeferredBlock<BeanCropBlock> BUCKWHEAT_CROP = BLOCKS.register("buckwheat_crop",
            () -> new BeanCropBlock(Props.copy(Blocks.WHEAT), ModItems.BUCKWHEAT));

    /**
     * The effect and the number 6 go to WildCropBlock as given; the properties are a copy of tall
     * grass.
     */
    public static final DeferredBlock<WildCropBlock> WILD_BUCKWHEAT = BLOCKS.register("wild_buckwheat",
            () -> new WildCropBlock(MobEffects.SATURATION, 6, Props.copy(Blocks.TALL_GRASS)));

    public static final DeferredBlock<WildCropBlock> WILD_AZUKI = BLOCKS.register("wild_azuki",
            () -> new WildCropBlock(MobEffects.REGENERATION, 8, Props.copy(Blocks.TALL_GRASS)));

    public static final DeferredBlock<WildCropBlock> WILD_KUROMAME = BLOCKS.register("wild_kuromame",
            () -> new WildCropBlock(MobEffects.ABSORPTION, 8, Props.copy(Blocks.TALL_GRASS)));

    /**
     * Private so no code outside the class can create an instance.
     */
    private ModBlocks() {
    }
}
