/*
 * Registers the mod's block entity types under the melrodex namespace through one
 * DeferredRegister. Each entry's supplier asks the Platform backend to build a type from a block
 * entity constructor reference and the matching ModBlocks holder. Because the lambda calls get()
 * on that holder, the block is looked up only when the supplier runs, not when this class loads,
 * so the block entries must resolve by then. Each type is bound to exactly one block.
 */
package com.melrodex.registry;

import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.block.entity.KotatsuBlockEntity;
import com.melrodex.block.entity.OmikujiBoxBlockEntity;
import com.melrodex.block.entity.SeiroBlockEntity;
import com.melrodex.block.entity.ShichirinBlockEntity;
import com.melrodex.block.entity.TempleBellBlockEntity;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.daruma.DarumaOtoshiBlockEntity;
import com.melrodex.daruma.WishDarumaBlockEntity;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;
import com.melrodex.platform.Platform;
import com.melrodex.platform.registry.DeferredHolder;
import com.melrodex.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntities {
    /**
     * Must stay above the holders: a static initializer may not name a later-declared field by its
     * simple name, and every register call below reads this one.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "melrodex");

    /**
     * Pairs the UsuBlockEntity constructor with the USU block; the holder's second type argument
     * lets callers get a BlockEntityType<UsuBlockEntity> without a cast.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<UsuBlockEntity>> USU =
            BLOCK_ENTITIES.register("usu", () -> Platform.get()
                    .createBlockEntityType(UsuBlockEntity::new, ModBlocks.USU.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SeiroBlockEntity>> SEIRO =
            BLOCK_ENTITIES.register("seiro", () -> Platform.get()
                    .createBlockEntityType(SeiroBlockEntity::new, ModBlocks.SEIRO.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShichirinBlockEntity>> SHICHIRIN =
            BLOCK_ENTITIES.register("shichirin", () -> Platform.get()
                    .createBlockEntityType(ShichirinBlockEntity::new, ModBlocks.SHICHIRIN.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<JubakoBlockEntity>> JUBAKO =
            BLOCK_ENTITIES.register("jubako", () -> Platform.get()
                    .createBlockEntityType(JubakoBlockEntity::new, ModBlocks.JUBAKO.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OmikujiBoxBlockEntity>> OMIKUJI_BOX =
            BLOCK_ENTITIES.register("omikuji_box", () -> Platform.get()
                    .createBlockEntityType(OmikujiBoxBlockEntity::new, ModBlocks.OMIKUJI_BOX.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TempleBellBlockEntity>> TEMPLE_BELL =
            BLOCK_ENTITIES.register("temple_bell", () -> Platform.get()
                    .createBlockEntityType(TempleBellBlockEntity::new, ModBlocks.TEMPLE_BELL.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KotatsuBlockEntity>> KOTATSU =
            BLOCK_ENTITIES.register("kotatsu", () -> Platform.get()
                    .createBlockEntityType(KotatsuBlockEntity::new, ModBlocks.KOTATSU.get()));

    /**
     * Registered as dondo_yaki rather than dondo, the same name ModBlocks.DONDO is registered
     * under.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DondoBlockEntity>> DONDO =
            BLOCK_ENTITIES.register("dondo_yaki", () -> Platform.get()
                    .createBlockEntityType(DondoBlockEntity::new, ModBlocks.DONDO.get()));

    /**
     * DarumaOtoshiBlockEntity and WishDarumaBlockEntity come from the daruma package and
     * ChabudaiBlockEntity from fukuwarai, unlike the rest, but they register in the same way.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DarumaOtoshiBlockEntity>> DARUMA_OTOSHI =
            BLOCK_ENTITIES.register("daruma_otoshi", () -> Platform.get()
                    .createBlockEntityType(DarumaOtoshiBlockEntity::new, ModBlocks.DARUMA_OTOSHI.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WishDarumaBlockEntity>> WISH_DARUMA =
            BLOCK_ENTITIES.register("wish_daruma", () -> Platform.get()
                    .createBlockEntityType(WishDarumaBlockEntity::new, ModBlocks.WISH_DARUMA.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChabudaiBlockEntity>> CHABUDAI =
            BLOCK_ENTITIES.register("chabudai", () -> Platform.get()
                    .createBlockEntityType(ChabudaiBlockEntity::new, ModBlocks.CHABUDAI.get()));

    /**
     * Private so no code outside the class can create an instance.
     */
    private ModBlockEntities() {
    }
}
