/*
 * Hands the ticking server to listeners. The abstract base stores it, and Post, the single
 * concrete phase, adds nothing.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;

import net.minecraft.server.MinecraftServer;

/** Server tick; the bridges post only {@link Post}, after the server has ticked. */
public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;

    protected ServerTickEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) {
            super(server);
        }
    }
}
