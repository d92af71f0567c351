// Stand-in for Brigadier's StringArgumentType: written from this mod's calls, not the real class.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
