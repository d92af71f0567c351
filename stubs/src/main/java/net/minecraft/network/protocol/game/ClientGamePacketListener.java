// Stand-in for Minecraft's ClientGamePacketListener: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

/** The client side of the game packets the stand-in sends. */
public interface ClientGamePacketListener {
    void handleAddEntity(ClientboundAddEntityPacket packet);
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
    void handleRespawn(ClientboundRespawnPacket packet);
    void setTitleText(ClientboundSetTitleTextPacket packet);
    void setSubtitleText(ClientboundSetSubtitleTextPacket packet);
    void setTitlesAnimation(ClientboundSetTitlesAnimationPacket packet);
}
