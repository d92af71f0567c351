// Stand-in for Minecraft's LightCoordsUtil: written from this mod's calls, not the real class.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Packed render light: block light in bits 4-7, sky light in bits 20-23. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {}

    public static final int FULL_BRIGHT = pack(15, 15);

    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
    public static int block(int packed) { return packed >>> 4 & 15; }
    public static int sky(int packed) { return packed >>> 20 & 15; }

    /** Lighting is not simulated by the stand-in (it only feeds drawing), so every position is fully lit. */
    public static int getLightCoords(Level level, BlockPos pos) { return FULL_BRIGHT; }
}
