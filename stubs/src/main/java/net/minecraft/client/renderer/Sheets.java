// Stand-in for Minecraft's Sheets: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

public class Sheets {
}
