// Stand-in for Minecraft's ResourceKey: written from this mod's calls, not the real class.
package net.minecraft.resources;

public class ResourceKey<T> {
}
