// Stand-in for Minecraft's Screen: written from this mod's calls, not the real class.
package net.minecraft.client.gui.screens;

public class Screen {
}
