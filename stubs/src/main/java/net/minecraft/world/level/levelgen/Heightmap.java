// Stand-in for Minecraft's Heightmap: written from this mod's calls, not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR;

        /** Whether a block stops this heightmap's column scan. */
        public boolean counts(BlockState state, BlockGetter level, BlockPos pos) {
            if (this == WORLD_SURFACE) return !state.isAir();
            // Unlike Minecraft, leaves stop MOTION_BLOCKING_NO_LEAVES here and fluids stop
            // OCEAN_FLOOR.
            return !state.getCollisionShape(level, pos).isEmpty() || !state.getFluidState().isEmpty();
        }
    }
}
