// Stand-in for Mojang's CompiledRenderPipeline: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline info) {
}
