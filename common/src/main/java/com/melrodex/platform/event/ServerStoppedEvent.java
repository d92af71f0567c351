/*
 * Carries the server that has just stopped to listeners. It holds only that reference and cannot
 * be canceled.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;

import net.minecraft.server.MinecraftServer;

/** Fired once the server has shut down. */
public class ServerStoppedEvent extends Event {
    private final MinecraftServer server;

    public ServerStoppedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
}
