// Stand-in for Fabric's ServerBlockEntityEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ServerBlockEntityEvents {
    @FunctionalInterface
    public interface Load {
        void onLoad(BlockEntity blockEntity, ServerLevel level);
    }

    public static final Event<Load> BLOCK_ENTITY_LOAD = new Event<>(ls -> (blockEntity, level) -> {
        for (Load l : ls) l.onLoad(blockEntity, level);
    });

    private ServerBlockEntityEvents() {}
}
