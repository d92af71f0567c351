// Stand-in for Fabric's ServerTickEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    @FunctionalInterface
    public interface EndLevelTick {
        void onEndTick(ServerLevel level);
    }

    public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>(ls -> (level) -> {
        for (EndLevelTick l : ls) l.onEndTick(level);
    });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    public static final Event<EndTick> END_SERVER_TICK = new Event<>(ls -> (server) -> {
        for (EndTick l : ls) l.onEndTick(server);
    });

    private ServerTickEvents() {}
}
