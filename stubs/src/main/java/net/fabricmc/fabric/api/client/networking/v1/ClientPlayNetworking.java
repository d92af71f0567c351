// Stand-in for Fabric's ClientPlayNetworking: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    public static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** The server player this client plays as; set by the host when the player joins. */
    public static java.util.function.Supplier<ServerPlayer> SERVER_PLAYER = () -> null;

    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * Fabric throws when the client is not connected, but with no server player this stub drops
     * the payload silently; otherwise the payload goes straight to the server side in the same
     * process rather than over a connection.
     */
    public static void send(CustomPacketPayload payload) {
        ServerPlayer player = SERVER_PLAYER.get();
        if (player != null) ServerPlayNetworking.receive(player, payload);
    }

    /** A payload from the server, as bytes through its registered codec, to its receiver on the client. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(ServerPlayer from, T payload) {
        Minecraft client = Minecraft.getInstance();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), from.registryAccess());
        var codec = PayloadTypeRegistry.clientboundPlay().codec((CustomPacketPayload.Type<T>) payload.type());
        codec.encode(buf, payload);
        T copy = codec.decode(buf);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler != null && client.player != null) handler.receive(copy, new Context(client));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
        public LocalPlayer player() { return client.player; }
    }
}
