// Stand-in for Minecraft's BlockPosTracker: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** A fixed point (the bottom centre of a block, or an exact position). */
public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;
    private final Vec3 centre;

    public BlockPosTracker(BlockPos pos) {
        this.pos = pos;
        // Bottom centre here, while Minecraft's tracker takes the block's full centre, half a
        // block higher.
        this.centre = Vec3.atBottomCenterOf(pos);
    }

    public BlockPosTracker(Vec3 at) {
        this.pos = BlockPos.containing(at.x, at.y, at.z);
        this.centre = at;
    }

    @Override public Vec3 currentPosition() { return centre; }
    @Override public BlockPos currentBlockPosition() { return pos; }
}
