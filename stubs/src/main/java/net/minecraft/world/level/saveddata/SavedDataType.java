// Stand-in for Minecraft's SavedDataType: written from this mod's calls, not the real class.
package net.minecraft.world.level.saveddata;

public class SavedDataType<T> {
}
