// Stand-in for Minecraft's ItemTags: written from this mod's calls, not the real class.
package net.minecraft.tags;

public class ItemTags {
}
