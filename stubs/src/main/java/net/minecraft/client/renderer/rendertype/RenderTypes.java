// Stand-in for Minecraft's RenderTypes: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES = RenderType.create("lines", null, true);

    private RenderTypes() {
    }

    /**
     * Each factory here, apart from lines(), builds a new RenderType on every call, where
     * Minecraft caches one per texture for these types.
     */
    public static RenderType entitySolid(Identifier texture) {
        return RenderType.create("entity_solid", texture, false);
    }

    public static RenderType entityCutoutCull(Identifier texture) {
        return RenderType.create("entity_cutout_cull", texture, false);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return RenderType.create("entity_translucent_emissive", texture, true);
    }

    public static RenderType text(Identifier texture) {
        return RenderType.create("text", texture, true);
    }

    public static RenderType lines() {
        return LINES;
    }
}
