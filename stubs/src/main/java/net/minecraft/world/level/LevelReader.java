// Stand-in for Minecraft's LevelReader: written from this mod's calls, not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    DimensionType dimensionType();

    boolean isClientSide();

    /** Every cell inside the build height is present in the stand-in level. */
    default boolean hasChunkAt(BlockPos pos) {
        // Any position inside the build height counts as loaded in this stub, while Minecraft asks
        // whether its chunk is actually loaded.
        return !isOutsideBuildHeight(pos.getY());
    }

    /** One above the highest block in the column that the heightmap type counts. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (type.counts(state, this, pos)) return y + 1;
        }
        return getMinY();
    }
}
