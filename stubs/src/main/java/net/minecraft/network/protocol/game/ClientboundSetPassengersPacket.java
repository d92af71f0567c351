// Stand-in for Minecraft's ClientboundSetPassengersPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** A vehicle's passengers now, by id. */
public record ClientboundSetPassengersPacket(int vehicle, int[] passengers) implements Packet<ClientGamePacketListener> {
    public ClientboundSetPassengersPacket(Entity vehicle) {
        this(vehicle.getId(), vehicle.getPassengers().stream().mapToInt(Entity::getId).toArray());
    }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleSetEntityPassengersPacket(this); }
}
