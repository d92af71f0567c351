// Stand-in for Minecraft's UseOnContext: written from this mod's calls, not the real class.
package net.minecraft.world.item.context;

public class UseOnContext {
}
