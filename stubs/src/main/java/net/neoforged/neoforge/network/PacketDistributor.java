// Stand-in for NeoForge's PacketDistributor: written from this mod's calls, not the real class.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Server to client: the payload crosses as bytes and is handled for the client's player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        // The payload is handled at once on this thread rather than sent over the player's
        // connection as in NeoForge, and with no client player the handler never runs.
        deliver(PayloadRegistrar.TO_CLIENT, payload, player.registryAccess(), ClientSide.player());
        for (CustomPacketPayload p : more) deliver(PayloadRegistrar.TO_CLIENT, p, player.registryAccess(), ClientSide.player());
    }

    /** Encodes through the registered codec, decodes the bytes and hands the copy to the handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(Map<net.minecraft.resources.Identifier, PayloadRegistrar.Entry<?>> table, CustomPacketPayload payload,
            RegistryAccess access, Player receiver) {
        PayloadRegistrar.Entry entry = table.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (receiver == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        entry.codec().encode(buf, payload);
        Object copy = entry.codec().decode(buf);
        entry.handler().handle(copy, new IPayloadContext() {
            @Override
            public Player player() { return receiver; }

            @Override
            public void enqueueWork(Runnable task) { task.run(); }
        });
    }

    /** The client's player, found through the stand-in client when one runs in this JVM. */
    public static final class ClientSide {
        public static java.util.function.Supplier<Player> PLAYER = () -> null;

        static Player player() { return PLAYER.get(); }
    }
}
