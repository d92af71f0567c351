// Stand-in for Minecraft's PlayerList: written from this mod's calls, not the real class.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server, in the order they joined. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Joins the player to the server and puts it into its level. */
    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        player.level().addFreshEntity(player);
        standin.Hooks.loggedIn(player);
    }

    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        standin.Hooks.loggedOut(player);
        players.remove(player);
        player.discard();
    }

    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** The player's advancement progress, kept by UUID for the life of the server. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements progress = advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(player,
                () -> server.getAdvancements() == null ? List.of() : server.getAdvancements().getAllAdvancements()));
        progress.setPlayer(player);
        return progress;
    }

    public int getViewDistance() {
        return viewDistance;
    }
}
