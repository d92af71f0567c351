// Stand-in for Minecraft's ProblemReporter: written from this mod's calls, not the real class.
package net.minecraft.util;

/** Where save/load problems (values that fail to decode) are reported. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};

    void report(String problem);
}
