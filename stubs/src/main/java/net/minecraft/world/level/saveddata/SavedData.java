// Stand-in for Minecraft's SavedData: written from this mod's calls, not the real class.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
