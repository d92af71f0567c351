// Stand-in for Minecraft's Explosion: written from this mod's calls, not the real class.
package net.minecraft.world.level;

/**
 * Empty, unlike Minecraft's.
 */
public interface Explosion {
}
