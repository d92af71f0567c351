// Stand-in for Minecraft's ClientboundSetEntityDataPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import io.netty.buffer.Unpooled;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData.DataValue;

/** An entity's synched values, each crossing as bytes through its serializer's stream codec: the client gets copies. */
public record ClientboundSetEntityDataPacket(int id, List<DataValue<?>> packedItems) implements Packet<ClientGamePacketListener> {
    /**
     * Only this form round-trips values through bytes; the plain record constructor keeps the
     * given objects, unlike Minecraft, where every value crosses encoded.
     */
    public ClientboundSetEntityDataPacket(int id, List<DataValue<?>> packedItems, RegistryAccess registries) {
        this(id, packedItems.stream().<DataValue<?>>map(value -> copy(value, registries)).toList());
    }

    private static <T> DataValue<T> copy(DataValue<T> value, RegistryAccess registries) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        value.serializer().codec().encode(buf, value.value());
        return new DataValue<>(value.id(), value.serializer(), value.serializer().codec().decode(buf));
    }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleSetEntityData(this); }
}
