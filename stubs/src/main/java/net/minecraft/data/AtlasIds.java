// Stand-in for Minecraft's AtlasIds: written from this mod's calls, not the real class.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

public final class AtlasIds {
    private AtlasIds() {}

    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("blocks");
}
