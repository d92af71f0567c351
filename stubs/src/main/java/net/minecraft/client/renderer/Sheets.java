// Stand-in for Minecraft's Sheets: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;

public final class Sheets {
    private static final RenderType CUTOUT_ITEM_SHEET = RenderTypes.entityCutoutCull(TextureAtlas.LOCATION_ITEMS);

    private Sheets() {
    }

    public static RenderType cutoutItemSheet() {
        return CUTOUT_ITEM_SHEET;
    }
}
