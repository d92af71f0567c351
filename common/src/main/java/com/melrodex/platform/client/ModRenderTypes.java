/*
 * Static factories that build RenderTypes from a texture under a fixed name per kind, plus the one
 * line width shared by all line geometry. Each call creates a new RenderType value; nothing is
 * cached here.
 */
package com.melrodex.platform.client;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * The mod's own render types. All take the full entity vertex format (colour, uv, overlay, light,
 * normal). Render types are plain values, so these are safe to call from static initialisers.
 */
public final class ModRenderTypes {
    /** Width of the mod's line geometry (strings, cords, outlines), passed per vertex. */
    private static final float LINE_WIDTH = 2.5F;

    /**
     * Private so the class, which has only static members, is never instantiated.
     */
    private ModRenderTypes() {
    }

    /** Opaque with alpha-tested holes, both faces drawn; for atlas geometry, cloth and sheets. */
    public static RenderType entityCutout(Identifier texture) {
        return RenderType.create("melrodex_entity_cutout", texture, false);
    }

    /** Alpha-blended, both faces drawn. */
    public static RenderType entityTranslucent(Identifier texture) {
        return RenderType.create("melrodex_entity_translucent", texture, true);
    }

    /**
     * Additive and full-bright, for fire, sparks and halos. Additive blending ignores alpha, so
     * callers fold their alpha into the colour: a fading glow darkens toward black.
     */
    public static RenderType glow(Identifier texture) {
        // Passes the same boolean argument as entityTranslucent; in this class only the name tells
        // the two apart.
        return RenderType.create("melrodex_glow", texture, true);
    }

    public static float lineWidth() {
        return LINE_WIDTH;
    }
}
