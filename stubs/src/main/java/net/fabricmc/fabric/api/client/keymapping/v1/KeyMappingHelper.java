// Stand-in for Fabric's KeyMappingHelper: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Duplicates are kept here, while Fabric throws on a repeated name.
        REGISTERED.add(mapping);
        return mapping;
    }
}
