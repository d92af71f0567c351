// Stand-in for Minecraft's Direction: written from this mod's calls, not the real class.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.stream.Stream;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import org.jetbrains.annotations.Nullable;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, Axis.X, 1, 0, 0);

    /**
     * An unknown name decodes to null here, where the game's codec reports a decode error instead.
     */
    public static final Codec<Direction> CODEC = Codec.STRING.xmap(Direction::byName, Direction::getSerializedName);
    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(Direction::from3DDataValue, Direction::get3DDataValue);
    private static final Direction[] BY_3D = values();
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d, oppositeIndex, data2d;
    private final Axis axis;
    private final int stepX, stepY, stepZ;

    Direction(int data3d, int oppositeIndex, int data2d, Axis axis, int stepX, int stepY, int stepZ) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int get3DDataValue() { return data3d; }
    /**
     * Negative values wrap with floorMod, so -1 gives EAST; the game takes the absolute remainder,
     * so -1 gives UP.
     */
    public static Direction from3DDataValue(int i) { return BY_3D[Math.floorMod(i, BY_3D.length)]; }
    /**
     * Likewise -1 gives EAST here through floorMod, where the game's absolute remainder gives
     * WEST.
     */
    public static Direction from2DDataValue(int i) { return BY_2D[Math.floorMod(i, BY_2D.length)]; }

    public Axis getAxis() { return axis; }
    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }
    public Direction getOpposite() { return BY_3D[oppositeIndex]; }

    /** Seen from above: north to east to south to west. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** Degrees of yaw facing this way (south = 0, west = 90...). */
    public float toYRot() { return (data2d & 3) * 90; }
    public static Direction fromYRot(double yRot) { return from2DDataValue(Mth.floor(yRot / 90.0 + 0.5) & 3); }

    /** The direction closest to the vector (NORTH for a zero vector). */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Float.MIN_VALUE;
        for (Direction d : BY_3D) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String getSerializedName() { return getName(); }
    public static @Nullable Direction byName(@Nullable String name) {
        for (Direction d : BY_3D) if (d.getName().equals(name)) return d;
        return null;
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }
        public String getName() { return name().toLowerCase(Locale.ROOT); }
        @Override public String getSerializedName() { return getName(); }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final Direction[] faces;

        Plane(Direction... faces) { this.faces = faces; }

        public Stream<Direction> stream() { return Arrays.stream(faces); }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}
