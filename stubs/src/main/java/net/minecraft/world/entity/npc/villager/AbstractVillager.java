// Stand-in for Minecraft's AbstractVillager: written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc.villager;

public class AbstractVillager {
}
