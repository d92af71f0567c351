// Stand-in for Minecraft's TextureManager: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The textures by location; a location never registered reads as a texture made for it on first use. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    public void register(Identifier location, AbstractTexture texture) {
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier location) {
        AbstractTexture old = byPath.remove(location);
        if (old != null) old.close();
    }

    public AbstractTexture getTexture(Identifier location) {
        // The new texture here is empty; Minecraft loads the image at that location from
        // resources.
        return byPath.computeIfAbsent(location, l -> new AbstractTexture() {
        });
    }

    public boolean isRegistered(Identifier location) {
        return byPath.containsKey(location);
    }
}
