// Stand-in for Minecraft's KeyMapping: written from this mod's calls, not the real class.
package net.minecraft.client;

public class KeyMapping {
}
