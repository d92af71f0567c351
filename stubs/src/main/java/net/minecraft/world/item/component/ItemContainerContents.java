// Stand-in for Minecraft's ItemContainerContents: written from this mod's calls, not the real class.
package net.minecraft.world.item.component;

public class ItemContainerContents {
}
