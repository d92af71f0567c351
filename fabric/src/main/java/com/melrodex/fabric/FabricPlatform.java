/*
 * Implements the platform abstraction for Fabric by handing each call to the Fabric API or to
 * vanilla code. Client-only behaviour goes through two static hooks, clientSender and clientLevel.
 * They start with defaults that suit a dedicated server and are replaced by the client
 * initializer, so sendToServer and tooltipLevel only work once that has run. Extra menu data
 * travels as a byte array: openMenu turns the caller's buffer writes into bytes, and the factory
 * from createMenuType wraps those bytes back into a registry-aware buffer for the menu
 * constructor. Persistent entity data depends on the entity implementing PersistentDataHolder.
 */
package com.melrodex.fabric;

import com.melrodex.platform.MilkProof;
import com.melrodex.platform.PlatformHelper;
import com.melrodex.platform.config.ModConfig;
import com.melrodex.platform.config.ModConfigSpec;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

/** Fabric implementation of {@link PlatformHelper}. */
public final class FabricPlatform implements PlatformHelper {

    /** Sends a client payload to the server; installed by {@code MelroDexFabricClient}. */
    static Consumer<CustomPacketPayload> clientSender = payload -> {
        // Until the hook is replaced, any sendToServer call fails at once with this exception
        // instead of dropping the payload.
        throw new IllegalStateException("Sending to the server from a dedicated server");
    };

    /** Resolves the client level for item tooltips; installed by {@code MelroDexFabricClient}. */
    static Supplier<Level> clientLevel = () -> null;

    @Override
    public String loaderName() {
        return "fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isFakePlayer(Player player) {
        return player instanceof FakePlayer;
    }

    @Override
    public boolean hasChannel(ServerPlayer player, CustomPacketPayload payload) {
        // canSend is true only when the player's client has registered a receiver for this payload
        // type, so callers can skip clients that cannot handle it.
        return ServerPlayNetworking.canSend(player, payload.type());
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        clientSender.accept(payload);
    }

    @Override
    public <T extends AbstractContainerMenu> MenuType<T> createMenuType(MenuFactory<T> factory) {
        // The byte array from getScreenOpeningData is sent with the open-screen packet through the
        // BYTE_ARRAY codec. On the client, the lambda wraps it again with the player's registry
        // access, so the factory reads it as a RegistryFriendlyByteBuf, just as the writer wrote
        // it.
        return new ExtendedMenuType<>(
                (syncId, inventory, data) -> factory.create(syncId, inventory, buffer(data, inventory.player.registryAccess())),
                ByteBufCodecs.BYTE_ARRAY);
    }

    @Override
    public void openMenu(ServerPlayer player, MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        player.openMenu(new ExtendedMenuProvider<byte[]>() {
            @Override
            public byte[] getScreenOpeningData(ServerPlayer opener) {
                // The buffer starts empty and grows as extraData writes into it, so the reader
                // index is 0 and every byte written is readable.
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), opener.registryAccess());
                extraData.accept(buf);
                // The readable bytes are copied into an exactly sized array. For example, writing
                // one BlockPos as a long gives an array of length 8.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return bytes;
            }

            @Override
            public Component getDisplayName() {
                // The display name and the menu come unchanged from the wrapped provider; only the
                // opening data is added.
                return provider.getDisplayName();
            }

            @Override
            public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player p) {
                return provider.createMenu(containerId, inventory, p);
            }
        });
    }

    private static RegistryFriendlyByteBuf buffer(byte[] data, RegistryAccess access) {
        // wrappedBuffer shares the array without copying; reading starts at index 0, with
        // data.length bytes readable.
        return new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data), access);
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BlockEntityFactory<? extends T> factory, Block... blocks) {
        // factory::create adapts the platform factory to Fabric's builder, and the type argument
        // pins the built type to T.
        return FabricBlockEntityTypeBuilder.<T>create(factory::create, blocks).build();
    }

    @Override
    public Item createSpawnEgg(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor,
            Item.Properties properties) {
        return new SpawnEggItem(properties.spawnEgg(type.get()));
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAction action) {
        // The enum switch has no default, so adding an ItemAction constant stops this from
        // compiling until the new case is handled. The flint-and-steel test uses instanceof, so
        // subclasses match; the shovel test uses the item tag, so any tagged item matches.
        return switch (action) {
            case FIRESTARTER_LIGHT -> stack.getItem() instanceof FlintAndSteelItem;
            case SHOVEL_DOUSE -> stack.is(ItemTags.SHOVELS);
        };
    }

    @Override
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        FabricConfig.register(type, spec);
    }

    @Override
    public CompoundTag getPersistentData(Entity entity) {
        // The cast throws ClassCastException for an entity that does not implement
        // PersistentDataHolder.
        return ((PersistentDataHolder) entity).nyd$getPersistentData();
    }

    @Override
    public CreativeModeTab.Builder creativeTabBuilder() {
        return FabricCreativeModeTab.builder();
    }

    @Override
    public boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, @Nullable Player player) {
        return BoneMealItem.growCrop(stack, level, pos);
    }

    @Override
    public void makeMilkProof(MobEffectInstance instance) {
        MilkProof.add(instance);
    }

    @Override
    public Level tooltipLevel(Item.TooltipContext context) {
        // Returns whatever the hook supplies: null before client initialization, and the client's
        // current level afterwards.
        return clientLevel.get();
    }

}
