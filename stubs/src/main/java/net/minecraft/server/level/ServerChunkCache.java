// Stand-in for Minecraft's ServerChunkCache: written from this mod's calls, not the real class.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) {
        // Holds only the chunk map: no chunks are loaded.
        this.chunkMap = new ChunkMap(level);
    }
}
