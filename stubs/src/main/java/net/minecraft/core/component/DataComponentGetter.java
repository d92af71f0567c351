// Stand-in for Minecraft's DataComponentGetter: written from this mod's calls, not the real class.
package net.minecraft.core.component;

public class DataComponentGetter {
}
