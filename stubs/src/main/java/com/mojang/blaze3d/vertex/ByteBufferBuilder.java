// Stand-in for Minecraft's ByteBufferBuilder: written from this mod's calls, not the real class.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A growable byte buffer that vertices are written into. */
public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;

    public ByteBufferBuilder(int capacity) {
        this.buffer = ByteBuffer.allocate(Math.max(capacity, 16)).order(ByteOrder.nativeOrder());
    }

    void putFloat(float value) {
        if (buffer.remaining() < 4) {
            ByteBuffer bigger = ByteBuffer.allocate(buffer.capacity() * 2).order(ByteOrder.nativeOrder());
            buffer.flip();
            bigger.put(buffer);
            buffer = bigger;
        }
        buffer.putFloat(value);
    }

    ByteBuffer take() {
        ByteBuffer out = buffer.duplicate().flip().order(ByteOrder.nativeOrder());
        buffer = ByteBuffer.allocate(buffer.capacity()).order(ByteOrder.nativeOrder());
        return out;
    }

    /**
     * Frees nothing here; the game's builder releases its off-heap memory on close.
     */
    @Override
    public void close() {
    }
}
