// Stand-in for Minecraft's MapColor: written from this mod's calls, not the real class.
package net.minecraft.world.level.material;

public class MapColor {
}
