/*
 * Declares the deferred register for global loot modifier serializers under the "melrodex"
 * namespace and the single swap_catch entry in it. SERIALIZERS has to be registered on the mod
 * event bus before SWAP_CATCH can resolve, and SwapCatchModifier.codec() reads SWAP_CATCH.
 */
package com.melrodex.registry;

import com.mojang.serialization.MapCodec;
import com.melrodex.osechi.SwapCatchModifier;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers the global-loot-modifier serializers.
 */
public final class ModLootModifiers {

	private ModLootModifiers() {
	}

	/**
	 * Each entry's id joins this namespace with the name passed to register.
	 */
	public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
			DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "melrodex");

	/**
	 * Loot modifier JSON refers to this as type "melrodex:swap_catch".
	 */
	public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<SwapCatchModifier>> SWAP_CATCH =
			SERIALIZERS.register("swap_catch", () -> SwapCatchModifier.CODEC);
}
