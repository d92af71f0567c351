// Stand-in for Minecraft's RenderPipelines: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = new RenderPipeline.Snippet("globals");
    /**
     * Only a location is set here; the game's pipeline also names shaders, a vertex format and
     * blending.
     */
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured")).build();

    private RenderPipelines() {
    }
}
