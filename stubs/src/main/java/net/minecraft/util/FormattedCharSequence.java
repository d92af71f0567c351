// Stand-in for Minecraft's FormattedCharSequence: written from this mod's calls, not the real class.
package net.minecraft.util;

public class FormattedCharSequence {
}
