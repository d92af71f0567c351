// Stand-in for Minecraft's WorldClocks: written from this mod's calls, not the real class.
package net.minecraft.world.clock;

public class WorldClocks {
}
