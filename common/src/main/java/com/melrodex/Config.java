/*
 * Declares the mod's settings on one shared builder: how many ticks the seiro steams a batch, how
 * New Year's Day is chosen, and how many moon cycles make a lunar year, all frozen into SPEC.
 */
package com.melrodex;

import com.melrodex.platform.config.ModConfigSpec;

/**
 * Mod configuration.
 */
public final class Config {

    /**
     * Each definition below appends to this builder as the static initializers run top to bottom,
     * so it must come before them and SPEC after them.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Default 200 ticks is ten seconds at twenty ticks per second; values outside 20 to 6000 are
     * refused.
     */
    public static final ModConfigSpec.IntValue SEIRO_STEAM_TICKS = BUILDER
            .comment("How long the seiro takes to steam a batch of rice, in ticks.")
            .defineInRange("seiro.steamTicks", 200, 20, 6000);

    /** How New Year's Day is determined. */
    public enum NewYearMode { LUNAR, REAL_CALENDAR, OFF }

    public static final ModConfigSpec.EnumValue<NewYearMode> NEW_YEAR_MODE = BUILDER
            .comment("When New Year's Day comes. LUNAR: the dawn after every new moon (every 8 in-game days).",
                    "REAL_CALENDAR: the first sunrise you see on 1-3 January of the real calendar. OFF: never.")
            .defineEnum("newYear.mode", NewYearMode.LUNAR);

    public static final ModConfigSpec.IntValue NEW_YEAR_MOONS = BUILDER
            .comment("LUNAR mode: a New Year comes after this many moon cycles (1 = every 8 days, 2 = every 16 days...).")
            .defineInRange("newYear.moonsPerYear", 1, 1, 12);

    /**
     * Built last so it holds every entry above; package-private so MelroDex can register it.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {}
}
