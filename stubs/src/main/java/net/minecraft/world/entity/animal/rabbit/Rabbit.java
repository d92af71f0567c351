// Stand-in for Minecraft's Rabbit: written from this mod's calls, not the real class.
package net.minecraft.world.entity.animal.rabbit;

public class Rabbit {
}
