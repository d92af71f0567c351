// Stand-in for Minecraft's Recipe: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

public class Recipe<T> {
}
