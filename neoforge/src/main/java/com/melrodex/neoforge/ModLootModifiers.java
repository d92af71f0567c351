/*
 * Registers the codec for the swap-catch global loot modifier under the melrodex namespace. The
 * holder resolves only once SERIALIZERS has been registered with the mod event bus, and loot
 * modifier JSON names the codec as melrodex:swap_catch.
 */
package com.melrodex.neoforge;

import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModLootModifiers {
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "melrodex");

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<SwapCatchModifier>>
            SWAP_CATCH = SERIALIZERS.register("swap_catch", () -> SwapCatchModifier.CODEC);

    private ModLootModifiers() {}
}
