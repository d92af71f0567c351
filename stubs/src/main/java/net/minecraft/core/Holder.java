// Stand-in for Minecraft's Holder: written from this mod's calls, not the real class.
package net.minecraft.core;

public class Holder<T> {
}
