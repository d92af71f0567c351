// Stand-in for Minecraft's ClientPacketListener: written from this mod's calls, not the real class.
package net.minecraft.client.multiplayer;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;

/** Handles the game packets the stand-in client gets; respawn swaps in a new local player. */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Function<LocalPlayer, LocalPlayer> respawnedPlayer;

    /** respawnedPlayer makes the new local player from the old one (the host knows how to build one). */
    public ClientPacketListener(Minecraft minecraft, Function<LocalPlayer, LocalPlayer> respawnedPlayer) {
        this.minecraft = minecraft;
        this.respawnedPlayer = respawnedPlayer;
    }

    public void handleRespawn(ClientboundRespawnPacket packet) {
        LocalPlayer old = minecraft.player;
        minecraft.player = respawnedPlayer.apply(old);
        if (minecraft.getCameraEntity() == old) minecraft.setCameraEntity(null);
        standin.Hooks.clientClone(old, minecraft.player);
    }
}
