// Stand-in for Minecraft's Slot: written from this mod's calls, not the real class.
package net.minecraft.world.inventory;

public class Slot {
}
