package com.melrodex.platform;

import com.melrodex.platform.config.ModConfig;
import com.melrodex.platform.config.ModConfigSpec;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented by each loader module. Keeps the loader-specific seams out of common code.
 */
public interface PlatformHelper {
    /**
     * A shared tag name, so every loader module reads and writes the same key in the persistent
     * data.
     */
    String PERSISTED_NBT_TAG = "PlayerPersisted";

    /** Name of the mod loader. */
    String loaderName();

    boolean isModLoaded(String modId);

    /**
     * Loader modules model fake players differently, so common code asks here instead of checking
     * types itself.
     */
    boolean isFakePlayer(Player player);

    /** Whether {@code player} can receive the given payload. */
    boolean hasChannel(ServerPlayer player, CustomPacketPayload payload);

    /** Send a custom payload to the specific player. */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /** Send a custom payload to the server from the client. */
    void sendToServer(CustomPacketPayload payload);

    /** Build a menu type whose extra data is read from the open-screen buffer. */
    <T extends AbstractContainerMenu> MenuType<T> createMenuType(MenuFactory<T> factory);

    /**
     * Open a container for {@code player}, writing the menu's extra open-screen data into the
     * buffer the platform hands over (read back by {@link MenuFactory#create}).
     */
    void openMenu(ServerPlayer player, MenuProvider menuProvider, Consumer<RegistryFriendlyByteBuf> extraData);

    /**
     * Runs when the menu opens on the client. extraData holds what openMenu's writer wrote and
     * must be read in the same order.
     */
    @FunctionalInterface
    interface MenuFactory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData);
    }

    /** Build a block entity type from its constructor for the given blocks. */
    <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BlockEntityFactory<? extends T> factory, Block... blocks);

    /**
     * Typically a block entity constructor reference. It receives the position and state of each
     * block entity being created.
     */
    @FunctionalInterface
    interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    /** Build a mob spawn egg. */
    Item createSpawnEgg(Supplier<? extends EntityType<? extends Mob>> type, int background, int details, Item.Properties props);

    /** Loader-specific item actions queried through {@link #canPerformAction}. */
    enum ItemAction {
        FIRESTARTER_LIGHT,
        SHOVEL_DOUSE,
    }

    /**
     * Each loader module must answer for every ItemAction constant, including any added later.
     */
    boolean canPerformAction(ItemStack stack, ItemAction action);

    /** Register the mod's config {@code spec} for the given {@code type}. */
    void registerConfig(ModConfig.Type type, ModConfigSpec spec);

    /** The persistent NBT data of the given entity. */
    CompoundTag getPersistentData(Entity entity);

    /** A fresh creative-tab builder. */
    CreativeModeTab.Builder creativeTabBuilder();

    /** Apply bonemeal at {@code pos}; returns whether it took effect. */
    boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, @Nullable Player player);

    /** Make an effect instance that milk cannot strip. */
    void makeMilkProof(MobEffectInstance instance);

    /** The level a tooltip renders against, or null. */
    @Nullable Level tooltipLevel(Item.TooltipContext context);

}
