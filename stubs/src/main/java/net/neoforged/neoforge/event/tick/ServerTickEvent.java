// Stand-in for NeoForge's ServerTickEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    /**
     * Extends Event, not ServerTickEvent as in NeoForge.
     */
    public static class Post extends Event {
        private final MinecraftServer server;
        public Post(MinecraftServer server) {
            this.server = server;
        }
        public MinecraftServer getServer() { return server; }
    }
}
