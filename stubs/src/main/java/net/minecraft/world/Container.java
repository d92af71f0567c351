// Stand-in for Minecraft's Container: written from this mod's calls, not the real class.
package net.minecraft.world;

public interface Container {
}
