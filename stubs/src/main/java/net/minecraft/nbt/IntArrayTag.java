// Stand-in for Minecraft's IntArrayTag: written from this mod's calls, not the real class.
package net.minecraft.nbt;

public class IntArrayTag {
}
