// Stand-in for Minecraft's ItemStackTemplate: written from this mod's calls, not the real class.
package net.minecraft.world.item;

public class ItemStackTemplate {
}
