// Stand-in for Minecraft's MeshData: written from this mod's calls, not the real class.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public record MeshData(ByteBuffer vertexBuffer, int vertexCount) implements AutoCloseable {
    /**
     * Frees nothing here, unlike the game's MeshData.
     */
    @Override
    public void close() {
    }
}
