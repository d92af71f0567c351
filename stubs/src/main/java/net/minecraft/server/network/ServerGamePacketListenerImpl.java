// Stand-in for Minecraft's ServerGamePacketListenerImpl: written from this mod's calls, not the real class.
package net.minecraft.server.network;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * A joined player's connection: in this one-JVM host it reaches the local client, and what the client sends is handled
 * here at once, by the handle methods (named as the game's).
 */
public class ServerGamePacketListenerImpl {
    /** Which payload ids the client side listens for; the loader's network stand-in sets it. */
    public static Predicate<Identifier> clientChannels = id -> false;

    /** The player this connection serves: a respawn puts a new one in its place. */
    public ServerPlayer player;
    /** The client on the other end, which the packets sent go to (a game test's mock player has none). */
    public Consumer<Packet<?>> client = packet -> { };

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Round-trip time in ms: the client runs in this JVM. */
    public int latency() {
        return 0;
    }

    public void send(Packet<?> packet) {
        client.accept(packet);
    }

    /** The server opened a menu: the client makes its copy from the extra data and opens the screen for it. */
    public void openScreen(net.minecraft.world.inventory.AbstractContainerMenu menu, net.minecraft.network.chat.Component title,
            net.minecraft.network.RegistryFriendlyByteBuf extraData) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null || mc.player == null) return;
        var copy = menu.getType().create(menu.containerId, mc.player.getInventory(), extraData);
        mc.player.containerMenu = copy;
        net.minecraft.client.gui.screens.MenuScreens.create(menu.getType(), copy, mc, mc.player.getInventory(), title);
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
    }

    /** The client's move: its player's place, look and footing (a rider's look only: the vehicle places it). */
    public void handleMovePlayer(double x, double y, double z, float yRot, float xRot, boolean onGround) {
        if (player.isPassenger()) handleMovePlayer(yRot, xRot, onGround);
        else player.moveFromClient(x, y, z, yRot, xRot, onGround);
    }

    /** The client's look alone, as a riding client sends it. */
    public void handleMovePlayer(float yRot, float xRot, boolean onGround) {
        player.setYRot(yRot);
        player.setXRot(xRot);
        player.setOnGround(onGround);
    }

    public boolean hasChannel(CustomPacketPayload payload) {
        return hasChannel(payload.type().id());
    }

    /** Whether the client on the other end listens for that payload id. */
    public boolean hasChannel(Identifier id) {
        return clientChannels.test(id);
    }
}
