// Stand-in for Minecraft's Stats: written from this mod's calls, not the real class.
package net.minecraft.stats;

public class Stats {
}
