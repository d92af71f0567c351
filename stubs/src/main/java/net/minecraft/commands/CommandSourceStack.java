// Stand-in for Minecraft's CommandSourceStack: written from this mod's calls, not the real class.
package net.minecraft.commands;

public class CommandSourceStack {
}
