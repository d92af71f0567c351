// Stand-in for Minecraft's EnvironmentAttributes: written from this mod's calls, not the real class.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    /** The sun's angle in degrees over the day, from the overworld clock. */
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>("visual/sun_angle", 0.0F,
            level -> sunAngle(level.getOverworldClockTime()));
    /** Beds work where the sky has light; elsewhere they do not let anyone sleep. */
    public static final EnvironmentAttribute<BedRule> BED_RULE = new EnvironmentAttribute<>("gameplay/bed_rule",
            BedRule.CAN_SLEEP_WHEN_DARK,
            level -> level.dimensionType().hasSkyLight() ? BedRule.CAN_SLEEP_WHEN_DARK : BedRule.EXPLODES);

    private EnvironmentAttributes() {
    }

    static float sunAngle(long clockTicks) {
        double f = Math.floorMod(clockTicks, 24000L) / 24000.0 - 0.25;
        f -= Math.floor(f);
        double eased = 0.5 - Math.cos(f * Math.PI) / 2.0;
        return (float) ((f * 2.0 + eased) / 3.0 * 360.0);
    }
}
