// Stand-in for NeoForge's PayloadRegistrar: written from this mod's calls, not the real class.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Every payload registered, by id and direction: what the distributors look up. */
    public static final Map<Identifier, Entry<?>> TO_SERVER = new HashMap<>();
    public static final Map<Identifier, Entry<?>> TO_CLIENT = new HashMap<>();

    private final String version;

    /**
     * The version is kept but never checked, where NeoForge compares it with the other side when
     * connecting.
     */
    public PayloadRegistrar(String version) { this.version = version; }

    public String version() { return version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Entry<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Entry<>(codec, handler));
        return this;
    }

    public record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }
}
