// Stand-in for Brigadier's CommandDispatcher: written from this mod's calls, not the real class.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
