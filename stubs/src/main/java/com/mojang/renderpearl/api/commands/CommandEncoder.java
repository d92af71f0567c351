// Stand-in for Mojang's CommandEncoder: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

public class CommandEncoder {
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, Optional<Integer> clearColor,
                                       GpuTextureView depthTarget, OptionalDouble clearDepth) {
        return new RenderPass(label.get());
    }
}
