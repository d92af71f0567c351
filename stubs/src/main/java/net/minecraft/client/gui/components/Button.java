// Stand-in for Minecraft's Button: written from this mod's calls, not the real class.
package net.minecraft.client.gui.components;

public class Button {
}
