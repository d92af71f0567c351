/*
 * Works out the wind vector from the game time, the rain and thunder state, a seed and a height.
 * Nothing is stored between calls.
 */
package com.melrodex.kite;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * The wind aloft, in blocks per tick. A pure function of the world's time, weather, seed and the
 * height asked about, so every kite and every burning sheet agrees without stored state. It veers
 * slowly, gusts, falls calm now and then, and blows harder higher up and in storms.
 */
public final class Wind {

    /** Ground level the height gain counts from, and the climb over which it doubles. */
    private static final double BASE_Y = 63.0;
    private static final double CLIMB = 40.0;

    private Wind() {
    }

    /**
     * Horizontal only, y is always 0. Direction and speed are sums of sines over game time, with
     * per-seed phases from phase(); the speed is then scaled by spell, weather and height, and
     * clamped to 0..0.9.
     */
    public static Vec3 at(ServerLevel level, double y, long seed) {
        double t = level.getGameTime();
        double p1 = phase(seed, 1);
        double p2 = phase(seed, 2);
        double p3 = phase(seed, 3);

        // Direction: a slow veer over about a day, with a small wander.
        double dir = p1 * Math.PI * 2 + t * 0.00026 + Math.sin(t * 0.0021 + p2 * 6.0) * 0.5;

        // Strength: the weather of the hour, then gusts of a few seconds.
        double spell = Math.sin(t * 0.00045 + p3 * 6.0) * 0.7 + Math.sin(t * 0.00117 + p2 * 4.0) * 0.3;
        double speed = 0.32 + 0.18 * spell;
        speed += 0.06 * Math.sin(t * 0.031 + p1 * 5.0) + 0.03 * Math.sin(t * 0.083 + p3 * 3.0);
        // Below -0.55 the speed is scaled down linearly and hits zero at spell -0.8: spell -0.6
        // keeps 0.8 of it, and -0.8 or lower gives 0.
        if (spell < -0.55) {
            // A calm spell: the air all but stops.
            speed *= Math.max(0.0, 1.0 + (spell + 0.55) * 4.0);
        }

        // Rain and thunder stiffen it.
        speed *= 1.0 + level.getRainLevel(1.0F) * 0.35 + (level.isThundering() ? 0.35 : 0.0);

        // Stronger with height: half strength at the ground, full at CLIMB up, a little more above.
        double h = Math.max(0.0, Math.min(1.5, (y - BASE_Y) / CLIMB));
        // y 63 gives h 0 and half speed; y 103 gives h 1 and full speed; y 123 or higher caps h at
        // 1.5, for 1.25 times.
        speed *= 0.5 + 0.5 * h;

        speed = Math.max(0.0, Math.min(0.9, speed));
        return new Vec3(Math.cos(dir) * speed, 0.0, Math.sin(dir) * speed);
    }

    /** A 0..1 phase from the seed, one per channel. */
    private static double phase(long seed, int channel) {
        // Mixes the seed and the channel number through shifts and multiplications, then takes the
        // top 53 bits as a double in [0, 1); the same seed and channel always give the same phase.
        long z = seed + channel * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        return (z >>> 11) * 0x1.0p-53;
    }
}
