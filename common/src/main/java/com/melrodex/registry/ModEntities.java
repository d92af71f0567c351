/*
 * Registers the mod's entity types and supplies default attributes for the one creature among
 * them. Each public holder gives register a supplier of an EntityType.Builder, and register wraps
 * it in a second supplier that calls build. So neither the builder nor the type exists until
 * ENTITIES.register runs that supplier. registerAttributes reads MOCHI_USAGI.get(), so it depends
 * on that holder already holding its type when a loader fires the attribute event.
 */
package com.melrodex.registry;

import com.melrodex.MelroDex;
import com.melrodex.entity.MochiUsagiEntity;
import com.melrodex.entity.ToshigamiEntity;
import com.melrodex.fukuwarai.ChabudaiSeatEntity;
import com.melrodex.hanetsuki.HaneEntity;
import com.melrodex.kakizome.KakizomeFlightEntity;
import com.melrodex.kite.KiteEntity;
import com.melrodex.koma.KomaEntity;
import com.melrodex.koma.KomaShape;
import com.melrodex.kotatsu.KotatsuSeatEntity;
import com.melrodex.platform.event.EntityAttributeCreationEvent;
import com.melrodex.platform.registry.DeferredHolder;
import com.melrodex.platform.registry.DeferredRegister;
import com.melrodex.platform.registry.Props;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * エンティティの登録。Each type is built inside its supplier, where Props.entityType() can give it
 * the key being registered. Tracking ranges are in chunks.
 */
public final class ModEntities {

    /**
     * The holder fields below call register while the class initialises, in text order. This field
     * must therefore stay above them or register would find it null.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MelroDex.MODID);

    // 独楽: as wide as its rim and as tall as its profile.
    public static final DeferredHolder<EntityType<?>, EntityType<KomaEntity>> KOMA = register("koma",
            () -> EntityType.Builder.<KomaEntity>of(KomaEntity::new, MobCategory.MISC)
                    .sized(KomaEntity.RADIUS * 2.0F, KomaShape.height())
                    .clientTrackingRange(8));
    // 凧: flies up to a long string's length away from its owner.
    public static final DeferredHolder<EntityType<?>, EntityType<KiteEntity>> KITE = register("kite",
            () -> EntityType.Builder.<KiteEntity>of(KiteEntity::new, MobCategory.MISC)
                    .sized(0.9F, 0.9F)
                    .clientTrackingRange(10));
    // 羽根: a small, fast shuttlecock, synced every tick.
    public static final DeferredHolder<EntityType<?>, EntityType<HaneEntity>> HANE = register("hane",
            () -> EntityType.Builder.<HaneEntity>of(HaneEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(8)
                    .updateInterval(1));
    // 焚き上げられた書初め
    public static final DeferredHolder<EntityType<?>, EntityType<KakizomeFlightEntity>> KAKIZOME_FLIGHT =
            register("kakizome_flight", () -> EntityType.Builder.<KakizomeFlightEntity>of(KakizomeFlightEntity::new,
                            MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(10));
    // 餅うさぎ
    public static final DeferredHolder<EntityType<?>, EntityType<MochiUsagiEntity>> MOCHI_USAGI =
            register("mochi_usagi", () -> EntityType.Builder.<MochiUsagiEntity>of(MochiUsagiEntity::new,
                            MobCategory.CREATURE)
                    .sized(0.49F, 0.6F)
                    .clientTrackingRange(8));
    // 年神様: flies in from the sky, so it is tracked from far away.
    public static final DeferredHolder<EntityType<?>, EntityType<ToshigamiEntity>> TOSHIGAMI =
            register("toshigami", () -> EntityType.Builder.<ToshigamiEntity>of(ToshigamiEntity::new, MobCategory.MISC)
                    .sized(0.8F, 0.8F)
                    .clientTrackingRange(16)
                    .fireImmune());
    // Invisible seats the player rides while sitting at a kotatsu or a chabudai.
    public static final DeferredHolder<EntityType<?>, EntityType<KotatsuSeatEntity>> KOTATSU_SEAT =
            register("kotatsu_seat", () -> EntityType.Builder.<KotatsuSeatEntity>of(KotatsuSeatEntity::new,
                            MobCategory.MISC)
                    .sized(0.25F, 0.1F)
                    .clientTrackingRange(10)
                    .noSummon());
    /**
     * Built the same way as KOTATSU_SEAT: a 0.25 by 0.1 box tracked at 10 chunks. noSummon() keeps
     * the type out of the summon command, so a seat only appears when code elsewhere creates one.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChabudaiSeatEntity>> CHABUDAI_SEAT =
            register("chabudai_seat", () -> EntityType.Builder.<ChabudaiSeatEntity>of(ChabudaiSeatEntity::new,
                            MobCategory.MISC)
                    .sized(0.25F, 0.1F)
                    .clientTrackingRange(10)
                    .noSummon());

    /** Default attributes of the mod's living entities; each loader passes its own sink. */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // MOCHI_USAGI is the only type here registered as MobCategory.CREATURE and the only one
        // given attributes. Any living entity type added above needs its own put here, built from
        // its own createAttributes().
        event.put(MOCHI_USAGI.get(), MochiUsagiEntity.createAttributes().build());
    }

    /**
     * E ties each holder's EntityType<E> to the entity class given to of(). Values used in a
     * builder, such as KOMA's width of KomaEntity.RADIUS * 2.0F and its height from
     * KomaShape.height(), are read only when the supplier runs, not when ModEntities loads.
     */
    private static <E extends Entity> DeferredHolder<EntityType<?>, EntityType<E>> register(String name,
            Supplier<EntityType.Builder<E>> builder) {
        // builder.get() is called inside this lambda rather than in register itself. So the
        // builder and Props.entityType() are both evaluated only when ENTITIES invokes the
        // supplier.
        return ENTITIES.register(name, () -> builder.get().build(Props.entityType()));
    }

    /**
     * Private and empty: the class only holds static fields.
     */
    private ModEntities() {
    }
}
