// Stand-in for Minecraft's Inventory: written from this mod's calls, not the real class.
package net.minecraft.world.entity.player;

public class Inventory {
}
