// Stand-in for Minecraft's WorldClock: written from this mod's calls, not the real class.
package net.minecraft.world.clock;

/** A named clock of the world (the overworld's counts the day). */
public final class WorldClock {
    private final String name;

    public WorldClock(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "WorldClock[" + name + "]";
    }
}
