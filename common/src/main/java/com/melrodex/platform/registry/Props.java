/*
 * Builds registration properties stamped with a key from DeferredRegister.creatingKey: item and
 * block start fresh Properties, copy takes a full copy of an existing block's properties and then
 * replaces the id, and entityType returns the key alone. ModBlocks calls block and copy inside the
 * suppliers it passes to register.
 */
package com.melrodex.platform.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Property factories that attach the key currently being registered, taken from
 * {@link DeferredRegister#creatingKey}.
 */
public final class Props {
    private Props() {
    }

    public static Item.Properties item() {
        return new Item.Properties().setId(DeferredRegister.creatingKey(Registries.ITEM));
    }

    public static BlockBehaviour.Properties block() {
        return BlockBehaviour.Properties.of().setId(DeferredRegister.creatingKey(Registries.BLOCK));
    }

    public static BlockBehaviour.Properties copy(BlockBehaviour source) {
        return BlockBehaviour.Properties.ofFullCopy(source)
                .setId(DeferredRegister.creatingKey(Registries.BLOCK));
    }

    public static ResourceKey<EntityType<?>> entityType() {
        return DeferredRegister.creatingKey(Registries.ENTITY_TYPE);
    }
}
