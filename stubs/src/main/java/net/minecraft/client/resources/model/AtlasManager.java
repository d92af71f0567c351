// Stand-in for Minecraft's AtlasManager: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

/** The atlases, found by atlas id (e.g. AtlasIds.BLOCKS) or by texture location. */
public class AtlasManager {
    private final Map<Identifier, TextureAtlas> byId = new HashMap<>();
    private final Map<Identifier, TextureAtlas> byLocation = new HashMap<>();

    public AtlasManager() {
        // Only the blocks atlas exists at start here; Minecraft holds every atlas it loads, items
        // included.
        add(AtlasIds.BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
    }

    public void add(Identifier id, TextureAtlas atlas) {
        byId.put(id, atlas);
        byLocation.put(atlas.location(), atlas);
    }

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        TextureAtlas atlas = byId.get(id);
        if (atlas == null) throw new IllegalArgumentException("Invalid atlas id: " + id);
        return atlas;
    }

    public TextureAtlasSprite get(Material material) {
        TextureAtlas atlas = byLocation.get(material.atlasLocation());
        if (atlas == null) throw new IllegalArgumentException("Atlas not found: " + material.atlasLocation());
        return atlas.getSprite(material.texture());
    }
}
