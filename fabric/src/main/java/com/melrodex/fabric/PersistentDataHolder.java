package com.melrodex.fabric;

import net.minecraft.nbt.CompoundTag;

/** Exposes an entity's persistent mod data. */
public interface PersistentDataHolder {

    /**
     * FabricPlatform.getPersistentData casts entities to this type to reach this tag.
     */
    CompoundTag nyd$getPersistentData();

}
