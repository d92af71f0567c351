// Stand-in for Minecraft's ClientboundBlockEventPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.Block;

/** A block event the server's block accepted, to be run by the client's block too. */
public record ClientboundBlockEventPacket(BlockPos pos, Block block, int b0, int b1) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleBlockEvent(this); }
}
