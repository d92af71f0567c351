package com.melrodex.platform.network;

import net.minecraft.world.entity.player.Player;

/**
 * Per-packet context handed to a {@link PayloadRegistrar.IPayloadHandler}.
 */
public interface IPayloadContext {
    Player player();

    /**
     * Hands the task off to run later, not inside the handler call.
     */
    void enqueueWork(Runnable task);
}
