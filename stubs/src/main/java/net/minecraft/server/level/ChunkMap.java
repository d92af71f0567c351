// Stand-in for Minecraft's ChunkMap: written from this mod's calls, not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;
    /** Which players see each entity: a player starts tracking an entity once it is within view distance. */
    private final Map<Entity, Set<ServerPlayer>> seenBy = new WeakHashMap<>();

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Players whose view distance reaches the chunk (only those at its rim when onlyOnEdge). */
    public List<ServerPlayer> getPlayers(ChunkPos chunk, boolean onlyOnEdge) {
        int view = level.getServer().getPlayerList().getViewDistance();
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            int dx = Math.abs(((int) Math.floor(p.getX()) >> 4) - chunk.x());
            int dz = Math.abs(((int) Math.floor(p.getZ()) >> 4) - chunk.z());
            int d = Math.max(dx, dz);
            if (onlyOnEdge ? d == view : d <= view) out.add(p);
        }
        return out;
    }

    /** Updates who sees what; a player newly in range of an entity starts tracking it. */
    public void tick() {
        seenBy.keySet().removeIf(e -> e.isRemoved() || e.level() != level);
        for (Entity entity : level.getAllEntities()) {
            if (entity.isRemoved()) continue;
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, e -> new HashSet<>());
            List<ServerPlayer> inRange = getPlayers(ChunkPos.containing(entity.blockPosition()), false);
            seen.retainAll(inRange);
            for (ServerPlayer player : inRange) {
                if (player != entity && seen.add(player)) standin.Hooks.startTracking(player, entity);
            }
        }
    }
}
