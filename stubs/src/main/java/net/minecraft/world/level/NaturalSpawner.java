// Stand-in for Minecraft's NaturalSpawner: written from this mod's calls, not the real class.
package net.minecraft.world.level;

public class NaturalSpawner {
}
