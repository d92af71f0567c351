// Stand-in for Minecraft's Mob: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

public class Mob {
}
