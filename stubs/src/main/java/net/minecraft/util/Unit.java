// Stand-in for Minecraft's Unit: written from this mod's calls, not the real class.
package net.minecraft.util;

/** The type with one value (for generics that need no data). */
public enum Unit {
    INSTANCE
}
