// Stand-in for Minecraft's MenuProvider: written from this mod's calls, not the real class.
package net.minecraft.world;

public class MenuProvider {
}
