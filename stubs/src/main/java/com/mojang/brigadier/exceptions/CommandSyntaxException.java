// Stand-in for Brigadier's CommandSyntaxException: written from this mod's calls, not the real class.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
