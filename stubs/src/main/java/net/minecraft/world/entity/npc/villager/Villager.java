// Stand-in for Minecraft's Villager: written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc.villager;

public class Villager {
}
