// Stand-in for Minecraft's VillagerData: written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc;

public class VillagerData {
}
