// Stand-in for Fabric's ServerLifecycleEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    @FunctionalInterface
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }

    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(ls -> (server) -> {
        for (ServerStopped l : ls) l.onServerStopped(server);
    });

    private ServerLifecycleEvents() {}
}
