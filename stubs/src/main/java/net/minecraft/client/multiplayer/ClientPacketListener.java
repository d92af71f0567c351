// Stand-in for Minecraft's ClientPacketListener: written from this mod's calls, not the real class.
package net.minecraft.client.multiplayer;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerInventoryPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * Handles the game packets the stand-in client gets, on the client's thread at its next tick: the client keeps its own
 * copies of the server's blocks, block entities, entities and player (with its health, food and attributes). Respawn
 * swaps in a new local player.
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Function<LocalPlayer, LocalPlayer> respawnedPlayer;
    private final ServerGamePacketListenerImpl server;

    /**
     * respawnedPlayer makes the new local player from the old one (the host knows how to build one); server is the
     * server's end of this connection.
     */
    public ClientPacketListener(Minecraft minecraft, Function<LocalPlayer, LocalPlayer> respawnedPlayer,
            ServerGamePacketListenerImpl server) {
        this.minecraft = minecraft;
        this.respawnedPlayer = respawnedPlayer;
        this.server = server;
    }

    /** The server's end, which handles what this client sends at once (one JVM): the game's serverbound packets. */
    public ServerGamePacketListenerImpl server() {
        return server;
    }

    /** Sends a command the player typed (without its '/') to the server, which performs it as the player. */
    public void sendCommand(String command) {
        server.handleChatCommand(command);
    }

    /** A packet from the server: queued for the client's thread, handled while the client is in a world. */
    @SuppressWarnings("unchecked")
    public void receive(Packet<?> packet) {
        minecraft.execute(() -> {
            if (minecraft.level != null && minecraft.player != null) ((Packet<ClientGamePacketListener>) packet).handle(this);
        });
    }

    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        Entity entity = packet.getType().create(minecraft.level, EntitySpawnReason.LOAD);
        if (entity == null) return; // players and the other types the client does not make from their type
        entity.setId(packet.getId());
        entity.setUUID(packet.getUUID());
        entity.snapTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
        entity.recreateFromPacket(packet);
        minecraft.level.addFreshEntity(entity);
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        for (int id : packet.entityIds()) {
            Entity entity = minecraft.level.getEntity(id);
            if (entity != null) entity.setRemoved(Entity.RemovalReason.DISCARDED);
        }
    }

    @Override
    public void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.id());
        if (entity != null) entity.getEntityData().assignValues(packet.packedItems());
    }

    @Override
    public void handleEntityPositionSync(ClientboundEntityPositionSyncPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.id());
        if (entity != null) entity.moveOrInterpolateTo(packet.position(), packet.yRot(), packet.xRot());
    }

    @Override
    public void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.id());
        if (entity != null) entity.lerpMotion(packet.movement());
    }

    /** The vehicle's riders become exactly those listed (the client's own player among them or not). */
    @Override
    public void handleSetEntityPassengersPacket(ClientboundSetPassengersPacket packet) {
        Entity vehicle = minecraft.level.getEntity(packet.vehicle());
        if (vehicle == null) return;
        // No dismount hint is shown when the client's own player starts riding, unlike Minecraft's
        // listener.
        vehicle.ejectPassengers();
        for (int id : packet.passengers()) {
            Entity passenger = minecraft.level.getEntity(id);
            if (passenger != null) passenger.startRiding(vehicle, true, false);
        }
    }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        minecraft.level.setBlock(packet.pos(), packet.blockState(), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
    }

    /** The client's copy of the block entity loads the update tag, as from a save. */
    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = minecraft.level.getBlockEntity(packet.getPos());
        if (blockEntity != null && blockEntity.getType() == packet.getType()) {
            blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, minecraft.level.registryAccess(),
                    packet.getTag().copy()));
        }
    }

    @Override
    public void handleBlockEvent(ClientboundBlockEventPacket packet) {
        minecraft.level.blockEvent(packet.pos(), packet.block(), packet.b0(), packet.b1());
    }

    @Override
    public void handleSetPlayerInventory(ClientboundSetPlayerInventoryPacket packet) {
        minecraft.player.getInventory().setItem(packet.slot(), packet.contents());
    }

    @Override
    public void handleSetHeldSlot(ClientboundSetHeldSlotPacket packet) {
        minecraft.player.getInventory().setSelectedSlot(packet.slot());
    }

    /** A slot of the open menu: the client's copy of the menu takes it, if that menu is still open. */
    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        // Only the open menu is updated and the packet's state id is not kept; Minecraft's
        // listener also updates the player's inventory menu (id 0) while another menu is open.
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (menu.containerId == packet.containerId() && packet.slot() < menu.slots.size()) {
            menu.getSlot(packet.slot()).set(packet.item());
        }
    }

    @Override
    public void handleSetCursorItem(ClientboundSetCursorItemPacket packet) {
        minecraft.player.containerMenu.setCarried(packet.contents());
    }

    @Override
    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        // Every field is taken as absolute and no teleport confirmation is sent back; Minecraft's
        // listener applies the packet's relative flags and acknowledges the teleport id.
        minecraft.player.snapTo(packet.position().x, packet.position().y, packet.position().z, packet.yRot(), packet.xRot());
    }

    /** The player's own health, food and saturation; a dead player is shown the death screen. */
    @Override
    public void handleSetHealth(ClientboundSetHealthPacket packet) {
        minecraft.player.setHealth(packet.health());
        minecraft.player.getFoodData().setFoodLevel(packet.food());
        minecraft.player.getFoodData().setSaturation(packet.saturation());
        // The death screen opens on this packet, while Minecraft's client opens it on the
        // player-combat-kill packet, with the death message, or respawns the player at once if the
        // death screen is turned off.
        if (minecraft.player.isDeadOrDying() && !(minecraft.gui.screen() instanceof DeathScreen)) {
            minecraft.gui.setScreen(new DeathScreen());
        }
    }

    /** Each attribute sent takes the server's base value and modifiers. */
    @Override
    public void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet) {
        if (!(minecraft.level.getEntity(packet.entityId()) instanceof LivingEntity living)) return;
        for (ClientboundUpdateAttributesPacket.AttributeSnapshot snapshot : packet.values()) {
            AttributeInstance instance = living.getAttribute(snapshot.attribute());
            if (instance == null) continue;
            instance.setBaseValue(snapshot.base());
            instance.removeModifiers();
            snapshot.modifiers().forEach(instance::addTransientModifier);
        }
    }

    @Override
    public void handleSoundEvent(ClientboundSoundPacket packet) {
        minecraft.level.playLocalSound(packet.x(), packet.y(), packet.z(), packet.sound(), packet.source(), packet.volume(),
                packet.pitch(), false);
    }

    /** The new local player takes the old one's place in the level; the death screen closes. */
    @Override
    public void handleRespawn(ClientboundRespawnPacket packet) {
        LocalPlayer old = minecraft.player;
        // The new player always joins the current level; Minecraft's listener can switch to a new
        // client level for another dimension here and builds the new player through the game mode.
        minecraft.player = respawnedPlayer.apply(old);
        old.discard();
        minecraft.level.addFreshEntity(minecraft.player);
        if (minecraft.gui.screen() instanceof DeathScreen) minecraft.gui.setScreen(null);
        if (minecraft.getCameraEntity() == old) minecraft.setCameraEntity(null);
        standin.Hooks.clientClone(old, minecraft.player);
    }

    @Override
    public void setTitleText(ClientboundSetTitleTextPacket packet) {
        minecraft.gui.setTitle(packet.text());
    }

    @Override
    public void setSubtitleText(ClientboundSetSubtitleTextPacket packet) {
        minecraft.gui.setSubtitle(packet.text());
    }

    @Override
    public void setTitlesAnimation(ClientboundSetTitlesAnimationPacket packet) {
        minecraft.gui.setTimes(packet.fadeIn(), packet.stay(), packet.fadeOut());
    }
}
