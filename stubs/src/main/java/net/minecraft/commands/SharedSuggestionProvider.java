// Stand-in for Minecraft's SharedSuggestionProvider: written from this mod's calls, not the real class.
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
