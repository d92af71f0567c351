// Stand-in for Fabric's ServerPlayConnectionEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    public static final Event<Join> JOIN = new Event<>(ls -> (handler, sender, server) -> {
        for (Join l : ls) l.onPlayReady(handler, sender, server);
    });

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }

    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (handler, server) -> {
        for (Disconnect l : ls) l.onPlayDisconnect(handler, server);
    });

    private ServerPlayConnectionEvents() {}
}
