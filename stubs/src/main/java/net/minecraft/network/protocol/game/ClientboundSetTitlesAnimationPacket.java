// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title timings in ticks. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.setTitlesAnimation(this); }
}
