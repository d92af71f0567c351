// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** One slot of the player's open menu (by menu id and slot index), with a copy of its stack. */
public record ClientboundContainerSetSlotPacket(int containerId, int slot, ItemStack item) implements Packet<ClientGamePacketListener> {
    /**
     * Carries no menu state id, unlike Minecraft's packet.
     */
    @Override public void handle(ClientGamePacketListener listener) { listener.handleContainerSetSlot(this); }
}
