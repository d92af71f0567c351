// Stand-in for Minecraft's Player: written from this mod's calls, not the real class.
package net.minecraft.world.entity.player;

public class Player {
}
