// Stand-in for Minecraft's ClientboundRespawnPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Tells the client its player was replaced (respawn or dimension change). */
public record ClientboundRespawnPacket() implements Packet<ClientGamePacketListener> {
    /**
     * Carries none of Minecraft's spawn info.
     */
    @Override public void handle(ClientGamePacketListener listener) { listener.handleRespawn(this); }
}
