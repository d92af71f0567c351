// Stand-in for Minecraft's AtlasIds: written from this mod's calls, not the real class.
package net.minecraft.data;

public class AtlasIds {
}
