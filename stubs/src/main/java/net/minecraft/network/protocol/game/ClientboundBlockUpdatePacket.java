// Stand-in for Minecraft's ClientboundBlockUpdatePacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

/** A block changed: the state now at the position. */
public record ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleBlockUpdate(this); }
}
