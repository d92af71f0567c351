/*
 * Implements the shared PlatformHelper contract with NeoForge and vanilla calls. Common code can
 * check loaded mods, send payloads, open menus, and build spawn eggs, block entity types and
 * creative tabs without loader types. Most methods are one-line delegations. The stateful part is
 * the static container: registerConfig depends on it, so the mod constructor has to set it before
 * anything registers a config.
 */
package com.melrodex.neoforge;

import com.melrodex.platform.MilkProof;
import com.melrodex.platform.PlatformHelper;
import com.melrodex.platform.config.ModConfig;
import com.melrodex.platform.config.ModConfigSpec;

import java.util.Set;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public final class NeoForgePlatform implements PlatformHelper {
	/**
	 * This is set by the mod constructor before MelroDex.init(). Calling registerConfig
	 * while it is still null throws a NullPointerException.
	 */
	static ModContainer container;

	@Override
	public String loaderName() {
		// A fixed identifier that shared code can compare against to branch per loader.
		return "neoforge";
	}

	@Override
	public boolean isModLoaded(String modId) {
		return ModList.get().isLoaded(modId);
	}

	@Override
	public boolean isFakePlayer(Player player) {
		// Only players that subclass NeoForge's FakePlayer count as fake.
		return player instanceof FakePlayer;
	}

	@Override
	public boolean hasChannel(ServerPlayer player, CustomPacketPayload payload) {
		// Lets callers skip clients whose connection did not negotiate this payload's channel
		// before sending.
		return player.connection.hasChannel(payload);
	}

	@Override
	public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
		PacketDistributor.sendToPlayer(player, payload);
	}

	@Override
	public void sendToServer(CustomPacketPayload payload) {
		ClientPacketDistributor.sendToServer(payload);
	}

	@Override
	public <T extends AbstractContainerMenu> MenuType<T> createMenuType(MenuFactory<T> factory) {
		// factory::create is adapted to NeoForge's menu factory, which also receives the extra
		// data buffer written when the menu was opened.
		return IMenuTypeExtension.create(factory::create);
	}

	@Override
	public void openMenu(ServerPlayer player, MenuProvider provider,
			Consumer<RegistryFriendlyByteBuf> extraData) {
		// extraData writes into the buffer that is sent to the client, where the menu type's
		// factory reads it back.
		player.openMenu(provider, extraData);
	}

	@Override
	public Item createSpawnEgg(Supplier<? extends EntityType<? extends Mob>> type,
			int backgroundColor, int highlightColor, Item.Properties properties) {
		// The entity type supplier is resolved at call time and set on the properties through
		// spawnEgg, so the returned SpawnEggItem takes its type from those properties.
		return new SpawnEggItem(properties.spawnEgg(type.get()));
	}

	@Override
	public boolean canPerformAction(ItemStack stack, ItemAction action) {
		// The switch expression has no default, so adding an ItemAction constant without a mapping
		// here fails to compile.
		ItemAbility ability = switch (action) {
			case FIRESTARTER_LIGHT -> ItemAbilities.FIRESTARTER_LIGHT;
			case SHOVEL_DOUSE -> ItemAbilities.SHOVEL_DOUSE;
		};
		return stack.canPerformAction(ability);
	}

	@Override
	public CompoundTag getPersistentData(Entity entity) {
		return entity.getPersistentData();
	}

	@Override
	public CreativeModeTab.Builder creativeTabBuilder() {
		return CreativeModeTab.builder();
	}

	@Override
	public boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos,
			@Nullable Player player) {
		return BoneMealItem.applyBonemeal(stack, level, pos, player);
	}

	@Override
	public void makeMilkProof(MobEffectInstance instance) {
		MilkProof.add(instance);
	}

	@Override
	public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
			BlockEntityFactory<? extends T> factory, Block... blocks) {
		// Set.of throws IllegalArgumentException if the same block is passed twice and
		// NullPointerException on a null block.
		return new BlockEntityType<>(factory::create, Set.of(blocks));
	}

	@Override
	public Level tooltipLevel(Item.TooltipContext context) {
		return context.level();
	}

	@Override
	public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
		// CLIENT maps to NeoForge's CLIENT type, and every other platform type becomes LOCAL. The
		// spec is converted by NeoForgeConfigs.build on each call.
		container.registerConfig(
				type == ModConfig.Type.CLIENT
						? net.neoforged.fml.config.ModConfig.Type.CLIENT
						: net.neoforged.fml.config.ModConfig.Type.LOCAL,
				NeoForgeConfigs.build(spec));
	}
}
