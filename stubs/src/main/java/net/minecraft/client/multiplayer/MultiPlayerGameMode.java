// Stand-in for Minecraft's MultiPlayerGameMode: written from this mod's calls, not the real class.
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The client's side of the attack and use keys: each action is done on the client's copies first,
 * then the server is asked to do it too (the server's player on the server's copies).
 */
public class MultiPlayerGameMode {
    /** The server's copy of this client's player: in this one-JVM host, the player the host joined. */
    private final Supplier<ServerPlayer> server;
    /** The block the attack key is breaking, or null. */
    private BlockPos destroyBlockPos;

    /**
     * Takes the server's player directly, where the real class takes the client and its connection
     * and sends packets; here every action calls that player's own methods.
     */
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

    /** The use key let go: the item in use is released on the client, then on the server. */
    public void releaseUsingItem(Player player) {
        player.releaseUsingItem();
        ServerPlayer serverPlayer = server.get();
        if (serverPlayer != null) serverPlayer.releaseUsingItem();
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = ServerPlayerGameMode.useOnBlock(player, player.level(), player.getItemInHand(hand), hand, hit);
        ServerPlayer serverPlayer = server.get();
        if (serverPlayer != null) {
            serverPlayer.gameMode.useItemOn(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand, hit);
        }
        return result;
    }

    public InteractionResult interact(Player player, Entity target, EntityHitResult hit, InteractionHand hand) {
        InteractionResult result = player.interactOn(target, hand, hit.getLocation());
        Entity serverTarget = onServer(target);
        if (serverTarget != null) server.get().interactOn(serverTarget, hand, hit.getLocation());
        return result;
    }

    public void attack(Player player, Entity target) {
        Entity serverTarget = onServer(target);
        if (serverTarget != null) server.get().attack(serverTarget);
        // Unlike the real class, no spectator check is made and the attack strength is not reset
        // after the client-side attack.
        player.attack(target);
    }

    /**
     * The attack key on a block: the loaders' hooks on the client, then the block is hit (outside creative) and the
     * server starts breaking it, which goes on while the key stays on it.
     */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (standin.Hooks.leftClickBlock(player, pos, face)) return false;
        // A creative player's block is not broken here on the client, where the real class breaks
        // it at once.
        if (!player.isCreative()) player.level().getBlockState(pos).attack(player.level(), pos, player);
        destroyBlockPos = pos;
        ServerPlayer serverPlayer = server.get();
        if (serverPlayer != null) serverPlayer.gameMode.handleBlockBreakAction(pos, face);
        return true;
    }

    /** The attack key held on a block, each tick: the block being broken goes on breaking; another starts anew. */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        // No breaking progress builds up on the client each tick, unlike the real class, which
        // adds to the block's destroy progress.
        return pos.equals(destroyBlockPos) || startDestroyBlock(pos, face);
    }

    /** The attack key let go, or aimed off the block: its breaking stops, here and on the server. */
    public void stopDestroyBlock() {
        if (destroyBlockPos == null) return;
        destroyBlockPos = null;
        ServerPlayer serverPlayer = server.get();
        if (serverPlayer != null) serverPlayer.gameMode.abortDestroyBlock();
    }

    /** A click on a slot of the open menu's screen: sent to the server, whose menu does it and sends back what changed. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        if (player.containerMenu.containerId == containerId) {
            // The click is not first played on the client's menu, unlike the real class, which
            // predicts it locally before sending it.
            Minecraft.getInstance().connection.server().handleContainerClick(containerId, slotId, button, clickType);
        }
    }

    /** The server's copy of a client entity: the same id in the server player's level. */
    private Entity onServer(Entity target) {
        ServerPlayer serverPlayer = server.get();
        return serverPlayer == null ? null : serverPlayer.level().getEntity(target.getId());
    }
}
