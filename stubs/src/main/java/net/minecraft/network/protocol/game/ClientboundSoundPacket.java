// Stand-in for Minecraft's ClientboundSoundPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound the server played where the client hears it. */
public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch)
        implements Packet<ClientGamePacketListener> {
    /**
     * Minecraft's packet also has a seed and eighth-block coordinates.
     */
    @Override public void handle(ClientGamePacketListener listener) { listener.handleSoundEvent(this); }
}
