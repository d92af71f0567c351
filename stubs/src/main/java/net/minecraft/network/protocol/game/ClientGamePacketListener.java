// Stand-in for Minecraft's ClientGamePacketListener: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

/** The client side of the game packets the stand-in sends. */
public interface ClientGamePacketListener {
    void handleAddEntity(ClientboundAddEntityPacket packet);
    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);
    void handleSetEntityData(ClientboundSetEntityDataPacket packet);
    void handleEntityPositionSync(ClientboundEntityPositionSyncPacket packet);
    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);
    void handleSetEntityPassengersPacket(ClientboundSetPassengersPacket packet);
    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
    void handleBlockEvent(ClientboundBlockEventPacket packet);
    void handleSetPlayerInventory(ClientboundSetPlayerInventoryPacket packet);
    void handleSetHeldSlot(ClientboundSetHeldSlotPacket packet);
    void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);
    void handleSetCursorItem(ClientboundSetCursorItemPacket packet);
    void handleMovePlayer(ClientboundPlayerPositionPacket packet);
    void handleSetHealth(ClientboundSetHealthPacket packet);
    void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet);
    void handleSoundEvent(ClientboundSoundPacket packet);
    void handleRespawn(ClientboundRespawnPacket packet);
    void setTitleText(ClientboundSetTitleTextPacket packet);
    void setSubtitleText(ClientboundSetSubtitleTextPacket packet);
    void setTitlesAnimation(ClientboundSetTitlesAnimationPacket packet);
}
