package com.melrodex.daruma;

import net.minecraft.nbt.CompoundTag;

/**
 * The starting state of a flying daruma-otoshi piece. It is the entire input to
 * {@link FlightSim}: every side that integrates the same flight from the same tick
 * arrives at the same pose.
 *
 * @param piece       which piece is flying (0–5)
 * @param t0          the game time this flight started at
 * @param x,y,z       start position, in pixels relative to the origin block
 * @param vx,vy,vz    velocity, pixels/tick
 * @param spin        yaw rate, degrees/tick
 * @param tumble      tumble rate, degrees/tick
 * @param axis        the tumble axis, degrees
 * @param startTumble the tumble angle the flight starts from
 */
public record Flight(
        int piece, long t0,
        float x, float y, float z,
        float vx, float vy, float vz,
        float spin, float tumble,
        float axis, float startTumble) {

    /**
     * startTumble is stored under "Tilt", not under its own name. load reads these exact keys, so
     * renaming a key on one side only breaks the round trip.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // A byte is enough because the piece index is always 0–5.
        tag.putByte("Piece", (byte) piece);
        tag.putLong("T0", t0);
        tag.putFloat("X", x); tag.putFloat("Y", y); tag.putFloat("Z", z);
        tag.putFloat("VX", vx); tag.putFloat("VY", vy); tag.putFloat("VZ", vz);
        tag.putFloat("Spin", spin);
        tag.putFloat("Tumble", tumble);
        tag.putFloat("Axis", axis);
        tag.putFloat("Tilt", startTumble);
        return tag;
    }

    /**
     * Tolerant about the keys: a missing field reads as zero, never a crash.
     */
    public static Flight load(CompoundTag tag) {
        // Every loaded field is bounded except t0. The piece is wrapped with floorMod, so a stored
        // 7 becomes 1 and -1 becomes 5.
        return new Flight(
                Math.floorMod(tag.getByteOr("Piece", (byte) 0), 6),
                tag.getLongOr("T0", 0),
                finite(tag.getFloatOr("X", 0)), finite(tag.getFloatOr("Y", 0)),
                finite(tag.getFloatOr("Z", 0)),
                finite(tag.getFloatOr("VX", 0)), finite(tag.getFloatOr("VY", 0)),
                finite(tag.getFloatOr("VZ", 0)),
                finite(tag.getFloatOr("Spin", 0)),
                finite(tag.getFloatOr("Tumble", 0)),
                // Wrapped into (-360, 360) rather than clamped.
                Float.isFinite(tag.getFloatOr("Axis", 0)) ? tag.getFloatOr("Axis", 0) % 360 : 0,
                finite(tag.getFloatOr("Tilt", 0)));
    }

    /**
     * Non-finite values become zero; finite ones are clamped to [-180, 180].
     */
    private static float finite(float v) {
        // This clamp also applies to positions and velocities, so a stored X of 300 pixels loads
        // as 180.
        return Float.isFinite(v) ? Math.max(-180f, Math.min(180f, v)) : 0;
    }
}
