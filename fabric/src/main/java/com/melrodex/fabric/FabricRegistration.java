package com.melrodex.fabric;

import com.melrodex.platform.registry.DeferredRegister;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/**
 * Drains the registration-backend-neutral {@link DeferredRegister} entries into the built-in
 * registries.
 *
 * <p>Registers are drained in the registry order given by {@code ORDER}; registries not named in
 * the list are drained afterwards.
 */
final class FabricRegistration {

    /**
     * Registries earlier in this list are filled first, so suppliers in later ones can resolve
     * entries from earlier ones, for example items that reference blocks.
     */
    private static final List<ResourceKey<? extends Registry<?>>> ORDER = List.of(
            Registries.SOUND_EVENT, Registries.MOB_EFFECT, Registries.PARTICLE_TYPE,
            Registries.DATA_COMPONENT_TYPE, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM,
            Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.RECIPE_TYPE,
            Registries.RECIPE_SERIALIZER);

    private FabricRegistration() {}

    /** Registers every {@link DeferredRegister} entry with its matching Minecraft registry. */
    static void registerAll() {
        List<DeferredRegister<?>> remaining = new ArrayList<>(DeferredRegister.all());
        for (ResourceKey<? extends Registry<?>> key : ORDER) {
            // Iterates over a copy because matching registers are removed from remaining inside
            // the loop, which would otherwise throw ConcurrentModificationException.
            for (DeferredRegister<?> register : List.copyOf(remaining)) {
                if (register.getRegistryKey().equals(key)) {
                    fill(register);
                    remaining.remove(register);
                }
            }
        }
        // Registers whose key is not in ORDER are filled last, in the order DeferredRegister.all()
        // returned them.
        remaining.forEach(FabricRegistration::fill);
    }

    private static <T> void fill(DeferredRegister<T> register) {
        // The registry is looked up by the key's identifier. An unknown key fails fast rather than
        // dropping its entries.
        Registry<T> registry = (Registry<T>)
                BuiltInRegistries.REGISTRY.getValue(register.getRegistryKey().identifier());
        if (registry == null) {
            throw new IllegalStateException("No registry " + register.getRegistryKey());
        }
        register.forEachEntry((id, supplier) -> {
            // Each supplier is invoked only now, at registration time, not when the entry was
            // declared.
            T value = Registry.register(registry, id, supplier.get());
            // Map the block item's block to it in Item.BY_BLOCK.
            if (value instanceof BlockItem blockItem) {
                blockItem.registerBlocks(Item.BY_BLOCK, blockItem);
            }
        });
    }
}
