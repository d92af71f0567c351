/*
 * Boots the mod on NeoForge: it hands the container to the platform helper, runs the common
 * initialisation, then wires mod-bus listeners. These listeners feed registry entries, loot
 * modifier serializers, network payloads and entity attributes into shared code, and the
 * game-event bridge is subscribed last.
 */
package com.melrodex.neoforge;

import com.melrodex.MelroDex;
import com.melrodex.network.ModNetwork;
import com.melrodex.platform.registry.DeferredRegister;
import com.melrodex.registry.ModEntities;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("melrodex")
public final class MelroDexNeoForge {
	public MelroDexNeoForge(IEventBus modEventBus, ModContainer container) {
		// The platform helper needs the container for config registration.
		NeoForgePlatform.container = container;

		// This runs only after the container is stored, because the platform helper's
		// registerConfig dereferences it.
		MelroDex.init();

		modEventBus.addListener(MelroDexNeoForge::register);

		ModLootModifiers.SERIALIZERS.register(modEventBus);

		// Payloads are registered under protocol version "1", and shared code sees them only
		// through the NeoForgePayloadRegistrar adapter.
		modEventBus.addListener((RegisterPayloadHandlersEvent event) -> ModNetwork.register(
				new NeoForgePayloadRegistrar(event.registrar("1"))));

		// The platform event wraps the loader event's put method, so attributes that shared code
		// registers are passed straight to the loader event.
		modEventBus.addListener((EntityAttributeCreationEvent event) -> ModEntities.registerAttributes(
				new com.melrodex.platform.event.EntityAttributeCreationEvent(event::put)));

		// Registering the class rather than an instance subscribes its static @SubscribeEvent
		// methods.
		NeoForge.EVENT_BUS.register(NeoForgeEventBridge.class);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void register(RegisterEvent event) {
		// RegisterEvent fires once per registry, so only registers keyed to that registry forward
		// their id and supplier pairs. The raw ResourceKey lets a wildcard-typed register feed
		// event.register.
		for (DeferredRegister<?> register : DeferredRegister.all()) {
			if (!register.getRegistryKey().equals(event.getRegistryKey())) continue;
			ResourceKey key = register.getRegistryKey();
			register.forEachEntry((id, supplier) -> event.register(key, id, supplier));
		}
	}

	static <T> boolean isRegistry(RegisterEvent event, ResourceKey<? extends Registry<T>> key) {
		return event.getRegistryKey().equals(key);
	}
}
