// Stand-in for Minecraft's ServerGamePacketListenerImpl: written from this mod's calls, not the real class.
package net.minecraft.server.network;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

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

    /** A click in the client's open menu: done on the player's menu if it is still that one (its changes go back next tick). */
    public void handleContainerClick(int containerId, int slotId, int button, net.minecraft.world.inventory.ClickType clickType) {
        if (player.containerMenu.containerId == containerId && player.containerMenu.stillValid(player)) {
            player.containerMenu.clicked(slotId, button, clickType, player);
        }
    }

    /** The client closed its menu screen: the player's menu closes (its carried stack and crafting grid go back). */
    public void handleContainerClose(int containerId) {
        player.closeContainer();
    }

    /** The client command PERFORM_RESPAWN (the one stood in): a dead player comes back as a new one, served from now on. */
    public void handleClientCommand() {
        if (player.getHealth() > 0) return;
        player = player.server.getPlayerList().respawn(player, false);
    }

    /**
     * No position packet or teleport id is sent here; the next tick's changes carry the new place
     * to the client. The game sends one at once and ignores the client's moves until the client
     * acknowledges it.
     */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
    }

    /** The client's held keys: the player sneaks while the sneak key is down. */
    public void handlePlayerInput(boolean shift) {
        player.setShiftKeyDown(shift);
    }

    /** The client selected a hotbar slot. */
    public void handleSetCarriedItem(int slot) {
        if (Inventory.isHotbarSlot(slot)) player.getInventory().setSelectedSlot(slot);
    }

    /** A player action of the client's keys: DROP_ITEM throws one of the held item, SWAP_ITEM_WITH_OFFHAND swaps the hands. */
    public void handlePlayerAction(String action) {
        switch (action) {
            case "DROP_ITEM" -> player.drop(player.getInventory().removeItem(player.getInventory().getSelectedSlot(), 1), false, true);
            case "SWAP_ITEM_WITH_OFFHAND" -> {
                ItemStack offhand = player.getItemInHand(InteractionHand.OFF_HAND);
                player.setItemInHand(InteractionHand.OFF_HAND, player.getItemInHand(InteractionHand.MAIN_HAND));
                player.setItemInHand(InteractionHand.MAIN_HAND, offhand);
            }
            default -> throw new IllegalArgumentException("Unknown player action " + action);
        }
    }

    /** A player command of the client: STOP_SLEEPING wakes the player (the bed screen's button). */
    public void handlePlayerCommand(String action) {
        if (!action.equals("STOP_SLEEPING")) throw new IllegalArgumentException("Unknown player command " + action);
        if (player.isSleeping()) player.stopSleepInBed(false, true);
    }

    /** A command the player typed (without its '/'): performed as the player, with the player's permission level. */
    public void handleChatCommand(String command) {
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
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
