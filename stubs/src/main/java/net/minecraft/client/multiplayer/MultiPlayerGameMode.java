// Stand-in for Minecraft's MultiPlayerGameMode: written from this mod's calls, not the real class.
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

/** The client's side of using an item: it is used on the client, then the server is asked to use it too. */
public class MultiPlayerGameMode {
    /** The server's copy of this client's player: in this one-JVM host, the player the host joined. */
    private final Supplier<ServerPlayer> server;

    public MultiPlayerGameMode(Supplier<ServerPlayer> server) {
        this.server = server;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult canceled = standin.Hooks.rightClickItem(player, hand);
        InteractionResult result = canceled != null ? canceled : player.getItemInHand(hand).use(player.level(), player, hand);
        ServerPlayer serverPlayer = server.get();
        if (serverPlayer != null) {
            serverPlayer.gameMode.useItem(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand);
        }
        return result;
    }
}
