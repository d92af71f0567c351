// Stand-in for Minecraft's ClientboundSetHeldSlotPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The hotbar slot the server selected for the player. */
public record ClientboundSetHeldSlotPacket(int slot) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleSetHeldSlot(this); }
}
