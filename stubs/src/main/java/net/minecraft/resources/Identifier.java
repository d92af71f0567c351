// Stand-in for Minecraft's Identifier: written from this mod's calls, not the real class.
package net.minecraft.resources;

public class Identifier {
}
