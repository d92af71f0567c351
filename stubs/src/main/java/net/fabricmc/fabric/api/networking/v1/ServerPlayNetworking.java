// Stand-in for Fabric's ServerPlayNetworking: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Where server-to-client bytes go: the stand-in client decodes and handles them. */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> CLIENT = (player, payload) -> {};

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection != null && player.connection.hasChannel(type.id());
    }

    /**
     * The payload object goes straight to CLIENT with no codec round trip here, while Fabric sends
     * it through the player's connection, encoded by its registered codec.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) { CLIENT.accept(player, payload); }

    /** A payload from the client, as bytes through its registered codec, to its receiver on the server. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        var codec = PayloadTypeRegistry.serverboundPlay().codec((CustomPacketPayload.Type<T>) payload.type());
        codec.encode(buf, payload);
        T copy = codec.decode(buf);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(copy, new Context(player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * This context gives only the player and the server, while Fabric's context also has a
     * responseSender for replies.
     */
    public record Context(ServerPlayer player) {
        public MinecraftServer server() { return player.level().getServer(); }
    }
}
