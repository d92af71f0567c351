// Stand-in for Minecraft's PlayerList: written from this mod's calls, not the real class.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import com.mojang.authlib.GameProfile;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The players on the server, in the order they joined. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    /**
     * Fixed at 10 with no setter in this stub, while Minecraft's follows the server's configured
     * view distance.
     */
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Joins the player to the server and puts it into its level, which its client is sent. */
    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        player.level().addFreshEntity(player);
        player.level().sendLevelTo(player);
        standin.Hooks.loggedIn(player);
    }

    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        standin.Hooks.loggedOut(player);
        players.remove(player);
        player.discard();
    }

    /**
     * A player comes back as a new one restored from the old (all of it when keepAllPlayerData), in its place: the same
     * id, spot and connection, whose client is told to make its new player.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        players.remove(old);
        old.discard();
        ServerPlayer player = new ServerPlayer(server, old.level(), old.getGameProfile());
        player.connection = old.connection;
        player.restoreFrom(old, keepAllPlayerData);
        player.setId(old.getId());
        // The new player keeps the old one's position here, while Minecraft's respawn moves it to
        // its respawn point or the world spawn.
        player.snapTo(old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
        player.connection.send(new ClientboundRespawnPacket());
        player.level().addFreshEntity(player);
        players.add(player);
        return player;
    }

    /** Sends the packet to every player in the dimension. */
    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer p : players) if (p.level().dimension() == dimension) p.connection.send(packet);
    }

    /** Sends the packet to the players in the dimension within range of the point, but the one excepted. */
    public void broadcast(Entity except, double x, double y, double z, double range, ResourceKey<Level> dimension, Packet<?> packet) {
        for (ServerPlayer p : players) {
            if (p != except && p.level().dimension() == dimension && p.distanceToSqr(x, y, z) < range * range) p.connection.send(packet);
        }
    }

    public List<ServerPlayer> getPlayers() {
        // A copy in this stub, while Minecraft's getPlayers returns its live list.
        return new ArrayList<>(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** The player's advancement progress, kept by UUID for the life of the server. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        // Progress lives only in memory here, while Minecraft loads and saves each player's
        // progress in the world's advancements folder.
        PlayerAdvancements progress = advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(player,
                () -> server.getAdvancements() == null ? List.of() : server.getAdvancements().getAllAdvancements()));
        progress.setPlayer(player);
        return progress;
    }

    /** Makes the player an operator (the world's owner with cheats on is one), or not. */
    public void op(GameProfile profile) {
        ops.add(profile.id());
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.id());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.id());
    }

    public int getViewDistance() {
        return viewDistance;
    }
}
