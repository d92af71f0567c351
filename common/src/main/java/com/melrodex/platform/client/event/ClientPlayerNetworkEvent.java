/*
 * Carries the local player through connection changes in one nullable field set by the
 * constructor. Clone passes the new player to that field and keeps the old one itself, so
 * getPlayer and getNewPlayer return the same instance.
 */
package com.melrodex.platform.client.event;

import com.melrodex.platform.bus.Event;

import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

/** Changes of the local player's connection: {@link LoggingOut} and {@link Clone} (respawn). */
public abstract class ClientPlayerNetworkEvent extends Event {
    @Nullable private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(@Nullable LocalPlayer player) {
        this.player = player;
    }

    /** The local player; null when logging out before a player existed. */
    @Nullable public LocalPlayer getPlayer() { return player; }

    /**
     * Takes whatever player the poster has, null included.
     */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player) {
            super(player);
        }
    }

    /** Fired when a respawn or dimension change replaced the local player with a new instance. */
    public static class Clone extends ClientPlayerNetworkEvent {
        private final LocalPlayer oldPlayer;

        /**
         * Old player first, new second; swapping them would make getPlayer return the replaced
         * instance.
         */
        public Clone(LocalPlayer oldPlayer, LocalPlayer newPlayer) {
            super(newPlayer);
            this.oldPlayer = oldPlayer;
        }

        public LocalPlayer getOldPlayer() { return oldPlayer; }

        public LocalPlayer getNewPlayer() { return getPlayer(); }
    }
}
