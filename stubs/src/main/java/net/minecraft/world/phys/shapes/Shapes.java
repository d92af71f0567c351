// Stand-in for Minecraft's Shapes: written from this mod's calls, not the real class.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /**
     * Swapped bounds are quietly reordered here by the AABB constructor. Minecraft's Shapes.box
     * throws IllegalArgumentException when a min value is above its max.
     */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    /**
     * The boxes are only put together in one list here, so overlapping or touching boxes stay
     * separate and keep their inner edges. Minecraft's Shapes.or joins the shapes into one merged
     * voxel union.
     */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> all = new ArrayList<>(first.boxes);
        for (VoxelShape s : others) all.addAll(s.boxes);
        return new VoxelShape(all);
    }

    static Direction entryFace(AABB box, Vec3 from, Vec3 to) {
        double best = -1;
        Direction face = null;
        double[][] planes = {
                {box.minX, from.x, to.x}, {box.maxX, from.x, to.x},
                {box.minY, from.y, to.y}, {box.maxY, from.y, to.y},
                {box.minZ, from.z, to.z}, {box.maxZ, from.z, to.z}};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        for (int i = 0; i < 6; i++) {
            double d = planes[i][2] - planes[i][1];
            if (Math.abs(d) < 1.0E-12) continue;
            double t = (planes[i][0] - planes[i][1]) / d;
            boolean entering = (i % 2 == 0) ? d > 0 : d < 0;
            if (entering && t >= 0 && t <= 1 && t > best) {
                best = t;
                face = faces[i];
            }
        }
        return face;
    }

    @FunctionalInterface
    public interface DoubleLineConsumer {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }
}
