// Stand-in for Minecraft's ModelBakery: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public final class ModelBakery {
    public static final Material FIRE_0 = new Material(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/fire_0"));
    public static final Material FIRE_1 = new Material(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/fire_1"));

    private ModelBakery() {
    }
}
