// Stand-in for Minecraft's ClientboundEntityPositionSyncPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/** Where an entity is now, and its rotation. */
public record ClientboundEntityPositionSyncPacket(int id, Vec3 position, float yRot, float xRot) implements Packet<ClientGamePacketListener> {
    /**
     * No on-ground flag, unlike Minecraft's packet.
     */
    @Override public void handle(ClientGamePacketListener listener) { listener.handleEntityPositionSync(this); }
}
