// Stand-in for Minecraft's HolderLookup: written from this mod's calls, not the real class.
package net.minecraft.core;

public class HolderLookup {
}
