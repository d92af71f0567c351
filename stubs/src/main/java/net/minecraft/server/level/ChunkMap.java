// Stand-in for Minecraft's ChunkMap: written from this mod's calls, not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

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
}
