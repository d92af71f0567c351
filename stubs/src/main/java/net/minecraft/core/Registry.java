// Stand-in for Minecraft's Registry: written from this mod's calls, not the real class.
package net.minecraft.core;

public class Registry<T> {
}
