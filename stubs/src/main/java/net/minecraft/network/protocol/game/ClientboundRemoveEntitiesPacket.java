// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Entities the client no longer sees (removed, or out of its view). */
public record ClientboundRemoveEntitiesPacket(int... entityIds) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleRemoveEntities(this); }
}
