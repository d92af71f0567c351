// Stand-in for Minecraft's VoxelShape: written from this mod's calls, not the real class.
// Kept as a list of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return new ArrayList<>(boxes);
    }

    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, axis == Direction.Axis.X ? b.maxX : axis == Direction.Axis.Y ? b.maxY : b.maxZ);
        return m;
    }

    /** Each of the 12 edges of every box. */
    public void forAllEdges(Shapes.DoubleLineConsumer c) {
        for (AABB b : boxes) {
            double[] xs = {b.minX, b.maxX}, ys = {b.minY, b.maxY}, zs = {b.minZ, b.maxZ};
            for (double y : ys) for (double z : zs) c.consume(b.minX, y, z, b.maxX, y, z);
            for (double x : xs) for (double z : zs) c.consume(x, b.minY, z, x, b.maxY, z);
            for (double x : xs) for (double y : ys) c.consume(x, y, b.minZ, x, y, b.maxZ);
        }
    }

    /** The nearest hit of the segment on this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        // Minecraft's VoxelShape.clip returns null for a near-zero-length segment before any box
        // test. This stub has no such step, so a from inside a box still gives an inside hit.
        BlockHitResult best = null;
        double bestD = Double.MAX_VALUE;
        for (AABB b : boxes) {
            AABB w = b.move(pos);
            if (w.contains(from)) {
                return new BlockHitResult(from, Direction.getApproximateNearest(to.x - from.x, to.y - from.y, to.z - from.z).getOpposite(), pos, true);
            }
            var hit = w.clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < bestD) {
                bestD = hit.get().distanceToSqr(from);
                Direction face = Shapes.entryFace(w, from, to);
                best = new BlockHitResult(hit.get(), face == null ? Direction.UP : face, pos, false);
            }
        }
        return best;
    }
}
