// Stand-in for Mojang's GpuDevice: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    /**
     * Only copies data's remaining bytes into heap memory; the game's device allocates a real GPU
     * buffer.
     */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        ByteBuffer copy = ByteBuffer.allocate(data.remaining());
        copy.put(data.duplicate()).flip();
        return new GpuBuffer(label.get(), usage, copy);
    }

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }
}
