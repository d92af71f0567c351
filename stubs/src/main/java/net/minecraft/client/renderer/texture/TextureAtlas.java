// Stand-in for Minecraft's TextureAtlas: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * An atlas of sprites. The stand-in stitches no images: each sprite asked for gets the next cell
 * of a 64 x 64 grid, so different sprites have different uv.
 */
public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public static final Identifier LOCATION_ITEMS = Identifier.withDefaultNamespace("textures/atlas/items.png");
    private static final int GRID = 64;

    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }

    public synchronized TextureAtlasSprite getSprite(Identifier name) {
        // Any name gets a new sprite here; Minecraft returns the missing-texture sprite for one
        // not stitched.
        return sprites.computeIfAbsent(name, n -> {
            int cell = sprites.size();
            float u = (cell % GRID) / (float) GRID, v = (cell / GRID % GRID) / (float) GRID;
            return new TextureAtlasSprite(location, n, u, u + 1.0F / GRID, v, v + 1.0F / GRID);
        });
    }
}
