// Stand-in for Fabric's ClientBlockEntityEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ClientBlockEntityEvents {
    @FunctionalInterface
    public interface Load {
        void onLoad(BlockEntity blockEntity, ClientLevel level);
    }

    public static final Event<Load> BLOCK_ENTITY_LOAD = new Event<>(ls -> (blockEntity, level) -> {
        for (Load l : ls) l.onLoad(blockEntity, level);
    });

    private ClientBlockEntityEvents() {}
}
