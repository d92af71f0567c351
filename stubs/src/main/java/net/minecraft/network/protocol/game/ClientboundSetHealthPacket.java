// Stand-in for Minecraft's ClientboundSetHealthPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The player's own health, food level and saturation, as the server has them. */
public record ClientboundSetHealthPacket(float health, int food, float saturation) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleSetHealth(this); }
}
