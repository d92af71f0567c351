// Stand-in for Minecraft's ChatFormatting: written from this mod's calls, not the real class.
package net.minecraft;

public class ChatFormatting {
}
