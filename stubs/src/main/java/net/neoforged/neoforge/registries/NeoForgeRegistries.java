// Stand-in for NeoForge's NeoForgeRegistries: written from this mod's calls, not the real class.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.common.loot.AddTableLootModifier;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

public final class NeoForgeRegistries {
    private NeoForgeRegistries() {}

    /** Loot modifier codecs by the "type" their JSON names; NeoForge's own add_table is built in. */
    public static final Registry<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = create();

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Registry<MapCodec<? extends IGlobalLootModifier>> create() {
        // Built and filled with add_table when this class loads, where NeoForge fills it through
        // registration events during mod loading.
        MappedRegistry<MapCodec<? extends IGlobalLootModifier>> registry = new MappedRegistry<>(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        ((Registry) BuiltInRegistries.REGISTRY).register(
                ResourceKey.create((ResourceKey) BuiltInRegistries.REGISTRY.key(), Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.identifier()), registry);
        Registry.register(registry, Identifier.fromNamespaceAndPath("neoforge", "add_table"), AddTableLootModifier.CODEC);
        return registry;
    }

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "global_loot_modifier_serializers"));

        private Keys() {}
    }
}
