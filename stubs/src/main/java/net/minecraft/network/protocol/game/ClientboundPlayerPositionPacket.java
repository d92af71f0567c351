// Stand-in for Minecraft's ClientboundPlayerPositionPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/** The server put the client's own player here, facing so. */
public record ClientboundPlayerPositionPacket(Vec3 position, float yRot, float xRot) implements Packet<ClientGamePacketListener> {
    /**
     * Lacks Minecraft's teleport id and relative-movement flags.
     */
    @Override public void handle(ClientGamePacketListener listener) { listener.handleMovePlayer(this); }
}
