// Stand-in for Minecraft's Commands: written from this mod's calls, not the real class.
package net.minecraft.commands;

public class Commands {
}
