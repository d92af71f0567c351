// Stand-in for NeoForge's ClientPacketDistributor: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    /** The server player this client plays as; set by the host when the player joins. */
    public static java.util.function.Supplier<ServerPlayer> SERVER_PLAYER = () -> null;

    private ClientPacketDistributor() {}

    /**
     * Hands each payload to PacketDistributor.deliver as SERVER_PLAYER and drops them all while it
     * gives null; NeoForge sends them over the connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        ServerPlayer player = SERVER_PLAYER.get();
        if (player == null) return;
        PacketDistributor.deliver(PayloadRegistrar.TO_SERVER, payload, player.registryAccess(), player);
        for (CustomPacketPayload p : more) PacketDistributor.deliver(PayloadRegistrar.TO_SERVER, p, player.registryAccess(), player);
    }
}
