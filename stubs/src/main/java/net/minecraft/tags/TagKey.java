// Stand-in for Minecraft's TagKey: written from this mod's calls, not the real class.
package net.minecraft.tags;

public class TagKey<T> {
}
