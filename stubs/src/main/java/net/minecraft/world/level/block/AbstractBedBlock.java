// Stand-in for Minecraft's bed block base: written from this mod's calls, not the real class.
package net.minecraft.world.level.block;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractBedBlock extends Block {
    protected AbstractBedBlock(Properties properties) {
        super(properties);
    }

    /**
     * A free spot to stand up beside the bed: the cells to the bed's sides, then its foot and head,
     * each needing two empty cells over a floor with a collision shape.
     */
    public static Optional<Vec3> findStandUpPosition(EntityType<?> type, BlockGetter level, BlockPos pos,
            Direction facing, float yRot) {
        // This stub tries only the four cells beside pos, while Minecraft also tries cells around
        // the bed's other half and uses the entity type's dismount rules.
        Direction[] order = {facing.getClockWise(), facing.getCounterClockWise(), facing.getOpposite(), facing};
        for (Direction d : order) {
            BlockPos cell = pos.relative(d);
            if (level.getBlockState(cell).getCollisionShape(level, cell).isEmpty()
                    && level.getBlockState(cell.above()).getCollisionShape(level, cell.above()).isEmpty()
                    && !level.getBlockState(cell.below()).getCollisionShape(level, cell.below()).isEmpty()) {
                return Optional.of(Vec3.atBottomCenterOf(cell));
            }
        }
        return Optional.empty();
    }
}
