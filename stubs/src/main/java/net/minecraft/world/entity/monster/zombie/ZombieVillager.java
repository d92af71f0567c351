// Stand-in for Minecraft's ZombieVillager: written from this mod's calls, not the real class.
package net.minecraft.world.entity.monster.zombie;

public class ZombieVillager {
}
