/*
 * Declares every item of the mod as a static field by handing a name and an item-building supplier
 * to the shared ITEMS register. Most fields go through tab() or blockItem(), which also append the
 * returned handle to TAB_ORDER, so that list follows the order the fields appear in this class.
 * FUKUWARAI_FACE, KAKIZOME and OMIKUJI call ITEMS.register directly and stay out of it. The
 * helpers food(), bowl() and osechi() turn ModFoods entries into Item.Properties. Java runs these
 * static initializers top to bottom, so moving a field moves its item in TAB_ORDER.
 */
package com.melrodex.registry;

import com.melrodex.compat.fd.ConsumableItem;
import com.melrodex.daruma.KozuchiItem;
import com.melrodex.daruma.WishDarumaItem;
import com.melrodex.fukuwarai.FukuwaraiItem;
import com.melrodex.item.BlessedMochiItem;
import com.melrodex.item.DondoAshItem;
import com.melrodex.item.HagoitaItem;
import com.melrodex.item.IwaiBashiItem;
import com.melrodex.item.JubakoItem;
import com.melrodex.item.KagamiKakeraItem;
import com.melrodex.item.KineItem;
import com.melrodex.item.MochiFoodItem;
import com.melrodex.item.MochiPoleItem;
import com.melrodex.item.OmikujiItem;
import com.melrodex.item.OsechiDishItem;
import com.melrodex.item.SobaItem;
import com.melrodex.kakizome.FudeItem;
import com.melrodex.kakizome.KakizomeItem;
import com.melrodex.kite.KiteItem;
import com.melrodex.koma.KomaItem;
import com.melrodex.osechi.Engi;
import com.melrodex.platform.Platform;
import com.melrodex.platform.registry.DeferredBlock;
import com.melrodex.platform.registry.DeferredItem;
import com.melrodex.platform.registry.DeferredRegister;
import com.melrodex.platform.registry.Props;
import com.melrodex.shishimai.OhineriItem;
import com.melrodex.shishimai.ShishigashiraItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/**
 * Only static members and a private constructor, so the first access to any field runs the whole
 * static initializer, which registers every item below in one pass.
 */
public final class ModItems {

    /**
     * All item ids get the "melrodex" namespace.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("melrodex");

    /**
     * Must stay declared after ITEMS and before the first tab() or blockItem() call. Static fields
     * initialize in source order, so a later declaration would leave this null when tab() appends
     * to it, and class initialization would fail with a NullPointerException.
     */
    public static final List<DeferredItem<? extends Item>> TAB_ORDER = new ArrayList<>();

    /**
     * As the first call to tab(), KINE is the first entry in TAB_ORDER; it stacks to one and gets
     * its attribute modifiers from KineItem.createAttributes().
     */
    public static final DeferredItem<Item> KINE = tab("kine", () ->
            new KineItem(Props.item().stacksTo(1).attributes(KineItem.createAttributes())));

    // ===== 臼と杵 =====
    public static final DeferredItem<BlockItem> USU = blockItem("usu", ModBlocks.USU);
    // ===== 蒸籠 =====
    public static final DeferredItem<BlockItem> SEIRO = blockItem("seiro", ModBlocks.SEIRO);
    // ===== 七輪 / スポーンエッグ =====
    public static final DeferredItem<BlockItem> SHICHIRIN = blockItem("shichirin", ModBlocks.SHICHIRIN);
    /**
     * The egg itself is built by the platform layer, and ModEntities.MOCHI_USAGI is read only when
     * the supplier runs; the two hex ints are the colors marked bg and dots.
     */
    public static final DeferredItem<Item> MOCHI_USAGI_SPAWN_EGG = tab("mochi_usagi_spawn_egg", () ->
            Platform.get().createSpawnEgg(ModEntities.MOCHI_USAGI, /*bg*/ 0xFBF8F2, /*dots*/ 0xC8323C, Props.item()));

    // ===== 食材 =====
    // 小豆（植えると作物になる）
    public static final DeferredItem<Item> AZUKI_BEANS = tab("azuki_beans", () ->
            new net.minecraft.world.item.BlockItem(ModBlocks.AZUKI_CROP.get(),
                    Props.item().food(ModFoods.AZUKI.properties(),
                            ModFoods.AZUKI.consumable()).compostable(
                            ContextIntProviders.COMPOSTABLE_LOW)));
    // 黒豆（植えると作物になる）
    public static final DeferredItem<Item> KUROMAME_BEANS = tab("kuromame_beans", () ->
            new net.minecraft.world.item.BlockItem(ModBlocks.KUROMAME_CROP.get(),
                    Props.item().compostable(ContextIntProviders.COMPOSTABLE_LOW)));

    // 野生の小豆／黒豆
    public static final DeferredItem<BlockItem> WILD_AZUKI = tab("wild_azuki", () -> new BlockItem(ModBlocks.WILD_AZUKI.get(),
            Props.item().useBlockDescriptionPrefix().compostable(ContextIntProviders.COMPOSTABLE_MEDIUM)));
    /**
     * ModBlocks.WILD_KUROMAME.get() sits inside the supplier, so the block is looked up when the
     * supplier runs rather than while ModItems initializes. The crop, bush, jubako, kagami mochi
     * and wish daruma items follow the same pattern. useBlockDescriptionPrefix makes the item's
     * description id come from the block's translation key.
     */
    public static final DeferredItem<BlockItem> WILD_KUROMAME = tab("wild_kuromame", () -> new BlockItem(ModBlocks.WILD_KUROMAME.get(),
            Props.item().useBlockDescriptionPrefix().compostable(ContextIntProviders.COMPOSTABLE_MEDIUM)));

    // 蕎麦（植えると作物になる）
    public static final DeferredItem<Item> BUCKWHEAT = tab("buckwheat", () -> new net.minecraft.world.item.BlockItem(ModBlocks.BUCKWHEAT_CROP.get(),
            Props.item().compostable(ContextIntProviders.COMPOSTABLE_LOW)));

    // 野生の蕎麦
    public static final DeferredItem<BlockItem> WILD_BUCKWHEAT = tab("wild_buckwheat", () -> new BlockItem(ModBlocks.WILD_BUCKWHEAT.get(),
            Props.item().useBlockDescriptionPrefix().compostable(ContextIntProviders.COMPOSTABLE_MEDIUM)));
    /**
     * A plain Item on default properties with no food component, so it cannot be eaten; KINAKO,
     * SOBA_FLOUR, SOBA_DOUGH and RAW_SOBA are built the same way.
     */
    public static final DeferredItem<Item> STEAMED_MOCHIGOME = tab("steamed_mochigome", () -> new Item(Props.item()));
    /**
     * compostable is chained onto the Properties that food() returns, so HANGOROSHI is both edible
     * and compostable.
     */
    public static final DeferredItem<Item> HANGOROSHI = tab("hangoroshi", () -> new ConsumableItem(food(ModFoods.HANGOROSHI).compostable(
            ContextIntProviders.COMPOSTABLE_LOW_MEDIUM)));
    /**
     * Edible through the one-argument ConsumableItem constructor; among the ConsumableItems here,
     * only OHAGI and KINAKO_OHAGI pass the extra true.
     */
    public static final DeferredItem<Item> ANKO = tab("anko", () -> new ConsumableItem(food(ModFoods.ANKO)));
    public static final DeferredItem<Item> IRIMAME = tab("irimame", () -> new ConsumableItem(food(ModFoods.IRIMAME)));
    public static final DeferredItem<Item> KINAKO = tab("kinako", () -> new Item(Props.item()));

    // ===== 餅 =====
    public static final DeferredItem<Item> TSUKITATE_MOCHI = tab("tsukitate_mochi", () -> new MochiFoodItem(food(ModFoods.TSUKITATE_MOCHI), 48));
    /**
     * TSUKITATE_MOCHI and KIRI_MOCHI pass 48 to MochiFoodItem, and the bowl dishes OSHIRUKO and
     * OZONI pass 40; the other mochi use the constructor without that number.
     */
    public static final DeferredItem<Item> KIRI_MOCHI = tab("kiri_mochi", () -> new MochiFoodItem(food(ModFoods.KIRI_MOCHI), 48));
    public static final DeferredItem<Item> YAKI_MOCHI = tab("yaki_mochi", () -> new MochiFoodItem(food(ModFoods.YAKI_MOCHI)));
    public static final DeferredItem<Item> KOGE_MOCHI = tab("koge_mochi", () -> new MochiFoodItem(food(ModFoods.KOGE_MOCHI)));
    public static final DeferredItem<Item> ISOBEYAKI = tab("isobeyaki", () -> new MochiFoodItem(food(ModFoods.ISOBEYAKI)));
    public static final DeferredItem<Item> KINAKO_MOCHI = tab("kinako_mochi", () -> new MochiFoodItem(food(ModFoods.KINAKO_MOCHI)));
    public static final DeferredItem<Item> DAIFUKU = tab("daifuku", () -> new MochiFoodItem(food(ModFoods.DAIFUKU)));
    public static final DeferredItem<Item> BERRY_DAIFUKU = tab("berry_daifuku", () -> new MochiFoodItem(food(ModFoods.BERRY_DAIFUKU)));
    public static final DeferredItem<Item> OHAGI = tab("ohagi", () -> new ConsumableItem(food(ModFoods.OHAGI), true));
    public static final DeferredItem<Item> KINAKO_OHAGI = tab("kinako_ohagi", () -> new ConsumableItem(food(ModFoods.KINAKO_OHAGI), true));

    // ===== 汁物（椀） =====
    public static final DeferredItem<Item> OSHIRUKO = tab("oshiruko", () -> new MochiFoodItem(bowl(ModFoods.OSHIRUKO), 40));
    /**
     * bowl() gives these soups a stack size of 16 and leaves an empty bowl behind as the crafting
     * remainder.
     */
    public static final DeferredItem<Item> OZONI = tab("ozoni", () -> new MochiFoodItem(bowl(ModFoods.OZONI), 40));

    // ===== そば =====
    public static final DeferredItem<Item> SOBA_FLOUR = tab("soba_flour", () -> new Item(Props.item()));
    public static final DeferredItem<Item> SOBA_DOUGH = tab("soba_dough", () -> new Item(Props.item()));
    public static final DeferredItem<Item> RAW_SOBA = tab("raw_soba", () -> new Item(Props.item()));
    /**
     * KAKE_SOBA and TOSHIKOSHI_SOBA share the same class and bowl properties and differ only in
     * this boolean and in their food values.
     */
    public static final DeferredItem<Item> KAKE_SOBA = tab("kake_soba", () -> new SobaItem(bowl(ModFoods.KAKE_SOBA), false));
    public static final DeferredItem<Item> TOSHIKOSHI_SOBA = tab("toshikoshi_soba", () -> new SobaItem(bowl(ModFoods.TOSHIKOSHI_SOBA), true));

    // ===== 重箱 =====
    public static final DeferredItem<Item> JUBAKO = tab("jubako", () -> new JubakoItem(ModBlocks.JUBAKO.get(),
            Props.item().useBlockDescriptionPrefix().stacksTo(1).component(
                    DataComponents.CONTAINER, ItemContainerContents.EMPTY)));

    // 祝い箸
    public static final DeferredItem<Item> IWAI_BASHI = tab("iwai_bashi", () -> new IwaiBashiItem(
            Props.item().stacksTo(16)));

    // ===== おせち料理（品目ごとの縁起） =====
    public static final DeferredItem<Item> KUROMAME_NI = osechi("kuromame_ni", () -> ModFoods.KUROMAME_NI, Engi.HEALTH);
    /**
     * osechi() wraps each dish as an OsechiDishItem that stacks to 16, and each of the ten dishes
     * is paired with a different Engi constant. The food is passed as a supplier, so the ModFoods
     * field is read only when the item is built.
     */
    public static final DeferredItem<Item> KAZUNOKO = osechi("kazunoko", () -> ModFoods.KAZUNOKO, Engi.PROSPERITY);
    public static final DeferredItem<Item> TAZUKURI = osechi("tazukuri", () -> ModFoods.TAZUKURI, Engi.HARVEST);
    public static final DeferredItem<Item> DATEMAKI = osechi("datemaki", () -> ModFoods.DATEMAKI, Engi.WISDOM);
    public static final DeferredItem<Item> KURIKINTON = osechi("kurikinton", () -> ModFoods.KURIKINTON, Engi.FORTUNE);
    public static final DeferredItem<Item> KOHAKU_KAMABOKO = osechi("kohaku_kamaboko", () -> ModFoods.KOHAKU_KAMABOKO, Engi.WARDING);
    public static final DeferredItem<Item> KOBUMAKI = osechi("kobumaki", () -> ModFoods.KOBUMAKI, Engi.JOY);
    public static final DeferredItem<Item> EBI_UMANI = osechi("ebi_umani", () -> ModFoods.EBI_UMANI, Engi.LONGEVITY);
    public static final DeferredItem<Item> TAI_SHIOYAKI = osechi("tai_shioyaki", () -> ModFoods.TAI_SHIOYAKI, Engi.MEDETAI);
    public static final DeferredItem<Item> NISHIME = osechi("nishime", () -> ModFoods.NISHIME, Engi.HARMONY);

    // 生の魚介類
    public static final DeferredItem<Item> FISH_ROE = tab("fish_roe", () -> new ConsumableItem(food(ModFoods.FISH_ROE)));
    /**
     * The raw seafood items are edible ConsumableItems with no stack size or compost value set
     * here.
     */
    public static final DeferredItem<Item> EBI = tab("ebi", () -> new ConsumableItem(food(ModFoods.EBI)));
    public static final DeferredItem<Item> MADAI = tab("madai", () -> new ConsumableItem(food(ModFoods.MADAI)));

    // 門松/しめ飾り
    public static final DeferredItem<BlockItem> KADOMATSU = blockItem("kadomatsu", ModBlocks.KADOMATSU);
    public static final DeferredItem<BlockItem> SHIMEKAZARI = blockItem("shimekazari", ModBlocks.SHIMEKAZARI);

    // 三方（鏡餅ブロックを設置する）
    public static final DeferredItem<Item> SANBO = tab("sanbo", () -> new net.minecraft.world.item.BlockItem(ModBlocks.KAGAMI_MOCHI.get(),
            Props.item()));

    // みかん（食べられ、植えると茂みになる）
    public static final DeferredItem<Item> MIKAN = tab("mikan", () -> new BlockItem(ModBlocks.MIKAN_BUSH.get(),
            food(ModFoods.MIKAN).compostable(ContextIntProviders.COMPOSTABLE_MEDIUM)));

    /**
     * The shard uses default properties, while the grilled version below adds food values and caps
     * stacks at 16.
     */
    public static final DeferredItem<Item> KAGAMI_KAKERA = tab("kagami_kakera", () -> new KagamiKakeraItem(Props.item()));
    // 焼き鏡餅
    public static final DeferredItem<Item> YAKI_KAGAMI_MOCHI = tab("yaki_kagami_mochi", () -> new BlessedMochiItem(
            food(ModFoods.YAKI_KAGAMI_MOCHI).stacksTo(16)));

    // ===== 羽子板/羽根 =====
    public static final DeferredItem<Item> HAGOITA = tab("hagoita", () -> new HagoitaItem(Props.item().stacksTo(1)));
    /**
     * The shuttlecock is a plain Item capped at 16 per stack, unlike the single-stack HAGOITA
     * above.
     */
    public static final DeferredItem<Item> HANE = tab("hane", () -> new Item(Props.item().stacksTo(16)));

    // ===== 凧 =====
    public static final DeferredItem<Item> KITE_KOTOBUKI = tab("kite_kotobuki", () -> new KiteItem(Props.item().stacksTo(1), (byte) 0));
    /**
     * The byte passed to KiteItem is the only difference between the two kite items: 0 for
     * KITE_KOTOBUKI and 1 for KITE_YAKKO.
     */
    public static final DeferredItem<Item> KITE_YAKKO = tab("kite_yakko", () -> new KiteItem(Props.item().stacksTo(1), (byte) 1));

    // ===== 獅子舞 =====
    public static final DeferredItem<Item> SHISHIGASHIRA = tab("shishigashira", () -> new ShishigashiraItem(Props.item().stacksTo(1)));
    /**
     * Stacks to 16, while SHISHIGASHIRA above stacks to one.
     */
    public static final DeferredItem<Item> OHINERI = tab("ohineri", () -> new OhineriItem(Props.item().stacksTo(16)));

    // ===== 独楽 =====
    public static final DeferredItem<Item> KOMA = tab("koma", () -> new KomaItem(Props.item().stacksTo(1)));

    // ===== だるま落とし =====
    public static final DeferredItem<Item> KOZUCHI = tab("kozuchi", () -> new KozuchiItem(Props.item().stacksTo(1).attributes(KozuchiItem.createAttributes())));

    /**
     * blockItem() appends here too, so this entry sits between KOZUCHI and WISH_DARUMA in
     * TAB_ORDER.
     */
    public static final DeferredItem<BlockItem> DARUMA_OTOSHI = blockItem("daruma_otoshi", ModBlocks.DARUMA_OTOSHI);

    // 願いだるま
    public static final DeferredItem<Item> WISH_DARUMA = tab("wish_daruma",
            () -> new WishDarumaItem(ModBlocks.WISH_DARUMA.get(),
                    Props.item().useBlockDescriptionPrefix().stacksTo(16)));

    // ===== 福笑い =====
    public static final DeferredItem<BlockItem> CHABUDAI = blockItem("chabudai", ModBlocks.CHABUDAI);
    /**
     * FUKUWARAI and FUKUWARAI_FACE share FukuwaraiItem. The blank one passes false and stacks to
     * 16. The finished face passes true, stacks to one, and is registered straight through ITEMS,
     * so it never enters TAB_ORDER.
     */
    public static final DeferredItem<Item> FUKUWARAI = tab("fukuwarai", () -> new FukuwaraiItem(Props.item().stacksTo(16), false));
    // 出来上がった顔（タブには出さない）
    public static final DeferredItem<Item> FUKUWARAI_FACE = ITEMS.register("fukuwarai_face", () -> new FukuwaraiItem(Props.item().stacksTo(1), true));

    // ===== どんど焼き =====
    public static final DeferredItem<BlockItem> DONDO_YAKI = blockItem("dondo_yaki", ModBlocks.DONDO);
    /**
     * Takes its food values from the first entry of the ModFoods.MOCHI_POLE array and stacks to
     * one.
     */
    public static final DeferredItem<Item> MOCHI_POLE = tab("mochi_pole", () -> new MochiPoleItem(Props.item().stacksTo(1)
            .food(ModFoods.MOCHI_POLE[0].properties(), ModFoods.MOCHI_POLE[0].consumable())));
    public static final DeferredItem<Item> DONDO_ASH = tab("dondo_ash", () -> new DondoAshItem(Props.item()));

    // ===== 書き初め =====
    public static final DeferredItem<Item> FUDE = tab("fude", () -> new FudeItem(Props.item().stacksTo(1)));
    // 書いた半紙（タブには出さない）
    public static final DeferredItem<Item> KAKIZOME = ITEMS.register("kakizome", () -> new KakizomeItem(Props.item().stacksTo(1)));

    // ===== おみくじ =====
    public static final DeferredItem<BlockItem> OMIKUJI_BOX = blockItem("omikuji_box", ModBlocks.OMIKUJI_BOX);

    // むすび掛け
    public static final DeferredItem<BlockItem> MUSUBI_RACK = blockItem("musubi_rack", ModBlocks.MUSUBI_RACK);

    // 鐘
    public static final DeferredItem<BlockItem> TEMPLE_BELL = blockItem("temple_bell", ModBlocks.TEMPLE_BELL);

    // こたつ
    public static final DeferredItem<BlockItem> KOTATSU = blockItem("kotatsu", ModBlocks.KOTATSU);
    /**
     * A plain single-stack Item that still goes through tab(), unlike OMIKUJI below.
     */
    public static final DeferredItem<Item> TAKARABUNE = tab("takarabune", () -> new Item(Props.item().stacksTo(1)));

    // おみくじ（タブには出さない）
    public static final DeferredItem<Item> OMIKUJI = ITEMS.register("omikuji", () -> new OmikujiItem(Props.item().stacksTo(1)));

    /**
     * Shared builder for the ten osechi fields: name becomes the item id, and the result is
     * appended to TAB_ORDER through tab().
     */
    private static DeferredItem<Item> osechi(String name, Supplier<ModFoods.Food> food, Engi engi) {
        // food.get() runs inside the item supplier, and stacksTo(16) is applied after the food
        // values.
        return tab(name, () -> new OsechiDishItem(food(food.get()).stacksTo(16), engi));
    }

    /**
     * Applies both halves of a ModFoods.Food, its food properties and its consumable settings, to
     * a Properties from Props.item(); callers chain further settings onto the returned value.
     */
    private static Item.Properties food(ModFoods.Food food) {
        return Props.item().food(food.properties(), food.consumable());
    }

    /**
     * Same food setup as food(), plus Items.BOWL as the crafting remainder and a stack limit of
     * 16; used for the soups and soba.
     */
    private static Item.Properties bowl(ModFoods.Food food) {
        return Props.item().food(food.properties(), food.consumable())
                .craftRemainder(Items.BOWL).stacksTo(16);
    }

    /** Registers an item and adds it to the creative tab in registration order. */
    private static <T extends Item> DeferredItem<T> tab(String name, Supplier<T> supplier) {
        // The supplier is handed to ITEMS unchanged, and the returned handle keeps its concrete
        // type T, which is why WILD_AZUKI can be typed DeferredItem<BlockItem>.
        DeferredItem<T> item = ITEMS.register(name, supplier);
        // Appended in call order, which is the source order of the fields that call tab().
        TAB_ORDER.add(item);
        return item;
    }

    /** Registers a block-item and adds it to the creative tab in registration order. */
    private static DeferredItem<BlockItem> blockItem(String name, DeferredBlock<?> block) {
        // The item id equals the given name and the item places the given block.
        DeferredItem<BlockItem> item = ITEMS.registerSimpleBlockItem(name, block);
        // Same append as in tab(), so block items and plain items share one ordering in TAB_ORDER.
        TAB_ORDER.add(item);
        return item;
    }

    /**
     * Private so the class is never instantiated.
     */
    private ModItems() {
    }
}
