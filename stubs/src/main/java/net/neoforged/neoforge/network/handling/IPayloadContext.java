// Stand-in for NeoForge's IPayloadContext: written from this mod's calls, not the real class.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /**
     * Returns void here, where NeoForge's returns a CompletableFuture.
     */
    void enqueueWork(Runnable task);
}
