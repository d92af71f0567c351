// Stand-in for Minecraft's PositionTracker: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** A point to walk to or look at that may move. */
public interface PositionTracker {
    Vec3 currentPosition();

    BlockPos currentBlockPosition();
}
