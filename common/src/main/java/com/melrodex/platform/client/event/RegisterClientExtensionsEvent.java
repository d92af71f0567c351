package com.melrodex.platform.client.event;

import com.melrodex.platform.client.IClientItemExtensions;

import net.minecraft.world.item.Item;

/** Event for registering {@link IClientItemExtensions} for items. */
public interface RegisterClientExtensionsEvent {
    /**
     * The same extensions instance is registered for every item given.
     */
    void registerItem(IClientItemExtensions extensions, Item... items);
}
