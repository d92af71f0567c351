// Stand-in for Minecraft's NonNullList: written from this mod's calls, not the real class.
package net.minecraft.core;

public class NonNullList<T> {
}
