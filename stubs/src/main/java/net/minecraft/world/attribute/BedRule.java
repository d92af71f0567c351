// Stand-in for Minecraft's BedRule: written from this mod's calls, not the real class.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;

public record BedRule(boolean canSleepAtAll, boolean onlyWhenDark) {
    public static final BedRule CAN_SLEEP_WHEN_DARK = new BedRule(true, true);
    public static final BedRule EXPLODES = new BedRule(false, false);

    public boolean canSleep(Level level) {
        return canSleepAtAll && (!onlyWhenDark || !level.isBrightOutside());
    }
}
