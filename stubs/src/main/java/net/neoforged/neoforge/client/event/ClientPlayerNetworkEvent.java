// Stand-in for NeoForge's ClientPlayerNetworkEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

/**
 * Holds only the players, unlike NeoForge, whose events also give the game mode and the
 * connection.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        private final LocalPlayer player;
        public LoggingOut(LocalPlayer player) {
            this.player = player;
        }
        public LocalPlayer getPlayer() { return player; }
    }

    public static class Clone extends ClientPlayerNetworkEvent {
        private final LocalPlayer oldPlayer;
        private final LocalPlayer newPlayer;
        public Clone(LocalPlayer oldPlayer, LocalPlayer newPlayer) {
            this.oldPlayer = oldPlayer;
            this.newPlayer = newPlayer;
        }
        public LocalPlayer getOldPlayer() { return oldPlayer; }
        public LocalPlayer getNewPlayer() { return newPlayer; }
    }
}
