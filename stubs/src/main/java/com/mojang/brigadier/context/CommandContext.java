// Stand-in for Brigadier's CommandContext: written from this mod's calls, not the real class.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
